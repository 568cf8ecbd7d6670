/*
 * Supplies the profile pager's pages. Position 0 returns a new EditUserProfile and every other
 * position throws.
 */
package ecommerce.com.masikini.user

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class UserProfileAdapter(fm: FragmentManager, internal var mNumOfTabs: Int) : FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {



        when (position) {
            0 -> return EditUserProfile()

            else -> throw NullPointerException()
        }
    }

    override fun getCount(): Int {
        // mNumOfTabs must stay at 1 or below, since getItem handles only position 0.
        return mNumOfTabs
    }
}
