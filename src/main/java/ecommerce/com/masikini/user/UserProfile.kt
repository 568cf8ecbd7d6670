/*
 * Builds the profile screen from a TabLayout with one "My Masikini" tab and a ViewPager. The
 * adapter is sized from the tab count. The layout is inflated once and cached in a field, so later
 * onCreateView calls return the same view without adding the tab again. Selecting a tab moves the
 * pager to that position, and reselecting it attaches a listener that keeps the tabs in step with
 * page swipes.
 */
package ecommerce.com.masikini.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import ecommerce.com.masikini.R

class UserProfile : Fragment() {
    internal lateinit var tabLayout: TabLayout
    internal lateinit var viewPager: ViewPager
    internal lateinit var adapter: UserProfileAdapter
    /**
     * Holds the cached root view. When it is non-null, inflation and listener setup are skipped.
     */
    internal var view: View? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (this.view == null) {
            this.view = inflater.inflate(R.layout.user_profile_frag, container, false)

            viewPager = view!!.findViewById(R.id.pager) as ViewPager
            tabLayout = view!!.findViewById(R.id.tab_layout) as TabLayout
            tabLayout.addTab(tabLayout.newTab().setText("My Masikini"))
            tabLayout.tabGravity = TabLayout.GRAVITY_FILL

            // tabCount is read after addTab, so it is 1 here, and the pager gets exactly one page.
            adapter = UserProfileAdapter(childFragmentManager, tabLayout.tabCount)
            viewPager.adapter = adapter

            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    viewPager.currentItem = tab.position
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {

                }

                override fun onTabReselected(tab: TabLayout.Tab) {
                    // Each reselection registers one more page-change listener on the pager.
                    viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
                }
            })

        }
        return this.view


    }

    companion object {



        fun newInstance(): UserProfile {
            return UserProfile()
        }
    }
}
