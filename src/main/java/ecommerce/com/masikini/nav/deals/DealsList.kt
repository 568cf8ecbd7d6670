/*
 * Shows the deals of one category, chosen by index from a list of category results passed in the
 * fragment's arguments. newInstance packs the list and the index, and onCreate reads them back and
 * takes that category's title and deals. onCreateView builds the view only once, fills a chip
 * cloud with every category name and shows the deals in a two-column staggered grid through
 * DealsAdapter. Picking a different chip replaces this fragment in R.id.container with a new
 * instance for that index, carrying the same list. When onCreate found no deals, no view is built
 * and null is returned.
 */
package ecommerce.com.masikini.nav.deals

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.adroitandroid.chipcloud.ChipCloud
import com.adroitandroid.chipcloud.ChipListener
import com.adroitandroid.chipcloud.FlowLayout

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.Deal
import ecommerce.com.masikini.retrofit.models.parcble.UKDealsResult
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import net.cachapa.expandablelayout.ExpandableLayout

class DealsList : Fragment() {
    /**
     * Stays null unless onCreate finds a category at position, and onCreateView builds nothing
     * while it is null.
     */
    private var deals: Array<Deal>? = null
    internal lateinit var dealsList:List<UKDealsResult>
    internal lateinit var progressBar: ProgressBar
    internal lateinit var swipeLayout: SwipeRefreshLayout
    internal lateinit var gridView: RecyclerView
    internal lateinit var dealsAdapter: DealsAdapter
    internal var position:Int=0
    /**
     * Caches the root view so that a later onCreateView call returns it without inflating or
     * wiring it again.
     */
    internal var view: View? = null
    /**
     * Only grid is attached to the RecyclerView; linear is created but never set.
     */
    internal lateinit var linear: LinearLayoutManager
    internal lateinit var grid: StaggeredGridLayoutManager
    internal lateinit var masikiniApplicationCore: MasikiniApplicationCore
    internal lateinit var title:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position=it.getInt("position")
            Log.e("Deal List","position : $position")

            try
            {
                // The cast can't check the element type at runtime; if it throws, the error is
                // printed and dealsList stays unset.
                dealsList = it.getSerializable("deals") as List<UKDealsResult>
            }catch (e:Exception){
                e.printStackTrace()
            }
            // An index past the end of the list is caught here, which leaves title and deals
            // unset, so onCreateView shows nothing.
            try
            {
                title=dealsList[position].category!!
                deals=(dealsList[position]._deals!!).toTypedArray()
            }
            catch (e:IndexOutOfBoundsException){
                e.printStackTrace()
            }



        }
    }





    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar!!.setTitle("Deals")
        if (view == null && deals!=null) {

            // Inflate the layout for this fragment
            view = inflater.inflate(
                R.layout.dealsfrag, container, false)
            masikiniApplicationCore= MasikiniApplicationCore(context!!)
            gridView = view!!.findViewById(R.id.listMenu)
            progressBar = view!!.findViewById(R.id.progressBar)
            swipeLayout=view!!.findViewById(R.id.swipe_refresh)
            val chipCloud=view!!.findViewById<View>(R.id.chip_cloud) as ChipCloud
            val categoryToggle=view!!.findViewById<View>(R.id.category_toggle) as LinearLayout
            val categoryText=view!!.findViewById<View>(R.id.category_text) as TextView
            val expandableLayout=view!!.findViewById<View>(R.id.expandableLayout) as ExpandableLayout
            // Labels follow the order of dealsList, so a chip's index is also that category's
            // index in the list.
            var chipLabels=arrayOfNulls<String>(dealsList.size)
            for (i in 0 until dealsList.size)
            {
                chipLabels[i]=dealsList.get(i).category
            }





            ChipCloud.Configure()
                .chipCloud(chipCloud)
                .selectedColor(Color.parseColor("#ff8515"))
                .selectedFontColor(Color.parseColor("#ffffff"))
                .deselectedColor(Color.parseColor("#e1e1e1"))
                .deselectedFontColor(Color.parseColor("#333333"))
                .selectTransitionMS(500)
                .deselectTransitionMS(250)
                .labels(chipLabels)
                .mode(ChipCloud.Mode.REQUIRED)
                .gravity(FlowLayout.Gravity.STAGGERED)
                .chipListener(object : ChipListener {
                    override fun chipSelected(index: Int) {
                        // Choosing the category already shown does nothing. Any other chip builds
                        // a new fragment for that index and swaps it in without adding a back
                        // stack entry.
                        if (index!=position)
                        {
                            // Copied into an ArrayList because newInstance takes that type for the
                            // Serializable argument.
                            val dealsList_=DealsList.newInstance(ArrayList(dealsList),index)
                            val activity=context as FragmentActivity
                            activity.supportFragmentManager.beginTransaction().replace(R.id.container,dealsList_).commit()
                        }
                    }



                    override fun chipDeselected(index: Int) {

                    }

                })
                .build()

            // Tapping the category header expands or collapses the expandable layout.
            categoryToggle.setOnClickListener {
              expandableLayout.toggle()
            }
            swipeLayout.setOnRefreshListener {
                // Nothing to reload; just stop the refresh indicator.
               swipeLayout.isRefreshing=false

            }


            // Two columns that scroll vertically, so items of different heights stack without
            // gaps.
            grid=StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL)
            linear=LinearLayoutManager(context)

            gridView.layoutManager=grid
            dealsAdapter= DealsAdapter(context!!, deals!!,true)
            gridView.adapter = dealsAdapter
            // Marks the chip of the current category as selected, and the header shows that
            // category's name.
            chipCloud.setSelectedChip(position)
            categoryText.text=title


        }

        return view
    }

    companion object {
        /**
         * Keeps the list and the index in the arguments bundle, so a fragment recreated by the
         * system reads the same values again in onCreate.
         */
        fun newInstance(dealsList:ArrayList<UKDealsResult>,position: Int): DealsList {
            val fragment = DealsList()
            val args = Bundle()
            args.putSerializable("deals", dealsList)
            args.putInt("position",position)
            fragment.arguments = args
            return fragment
        }
    }
}
