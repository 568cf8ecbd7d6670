/*
 * Shows the subcategories of one category in a swipe-to-refresh grid, and opens a product search
 * when a cell is tapped. newInstance puts the category and title into the arguments, and onCreate
 * reads them back. onCreateView builds the view once, attaches a SubcategoriesAdapter over
 * productList and starts the fetch. The network callback refills productList in place, which the
 * adapter shares, and then notifies the adapter. productList is written to the saved state and
 * restored on recreation, before the adapter is built.
 */
package ecommerce.com.masikini.nav.categories

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.search.SearchResults
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SubCategories : Fragment() {

    internal lateinit var grid: GridView
    internal lateinit var swipeLayout: SwipeRefreshLayout
    internal lateinit var adapter: SubcategoriesAdapter
    internal lateinit var masikiniApplicationCore: MasikiniApplicationCore
    internal lateinit var fragment: Fragment
    internal var title: String? = null
    internal var view: View? = null
    internal var category: String? = null
    private var bar: ProgressBar? = null
    internal var extras: Bundle? = null
    /**
     * This exact instance is handed to the adapter, so once onCreateView has run it must be
     * changed in place and never reassigned.
     */
    internal var productList: ArrayList<Results> = ArrayList()

    companion object {
        private val TAG = "SubcategoryClass"
        fun newInstance(category: String,title: String): SubCategories {
            val categories =
                SubCategories()
            val args = Bundle()
            args.putString("category", category)
            args.putString("title",title)
            categories.arguments = args
            return categories
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // This runs before onCreateView, so the restored list is the one given to the adapter,
            // and it shows until the fresh fetch replaces it.
            productList = savedInstanceState.getSerializable("list") as ArrayList<Results>
        }

        extras = arguments

        if (extras != null) {
            category = extras!!.getString("category")
            title = extras!!.getString("title")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as AppCompatActivity).supportActionBar!!.title = title

        // The inflated view is kept in a field, so a second onCreateView on the same instance
        // returns it without wiring the listeners again or fetching again.
        if(view == null) {
            Log.e("SubCats","view not null")
            view = inflater.inflate(R.layout.subcategory_frag,container,false)
            masikiniApplicationCore = MasikiniApplicationCore(context!!)
            grid = view!!.findViewById(R.id.grid) as GridView

            bar = view!!.findViewById(R.id.progressBar) as ProgressBar
            swipeLayout = view!!.findViewById(R.id.swipe_refresh) as SwipeRefreshLayout

            swipeLayout.setOnRefreshListener {
                getSubCategories(category)
            }

            grid.onItemClickListener = object: AdapterView.OnItemClickListener {
                override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                    // The tapped cell's title becomes the search query. position indexes the same
                    // list the adapter draws from, so the two always line up.
                    val query = productList[position].title.toString()

                    fragment = SearchResults.newInstance(query)

                    (context as FragmentActivity).supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.container, fragment)
                        .addToBackStack("main").commit()

                }
            }
            adapter = SubcategoriesAdapter(context!!,productList)
            grid.adapter = adapter

            getSubCategories(category)
        }else {
            Log.e("SubCats","view null")
            container!!.removeView(view)
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("list",productList)

    }

    private fun getSubCategories(subCategory: String?) {
        val service = masikiniApplicationCore.masikiniNetworkCall

        // A null subCategory throws here, so the fragment needs a category argument; newInstance
        // always supplies one.
        val call = service.get_all_sub_categories(subCategory!!)

        bar!!.visibility = View.VISIBLE
        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    // Both spinners are hidden on any response. Unsuccessful responses and a false
                    // status leave the current list untouched.
                    swipeLayout.isRefreshing = false
                    bar!!.visibility = View.GONE

                    if (response.isSuccessful) {
                        if (response.body()!!.status!!) {
                            // Clearing and refilling keeps the adapter's reference valid. A
                            // refresh that returns three entries leaves exactly three cells.
                            productList.clear()
                            productList.addAll(masikiniApplicationCore.variationArray(response.body()!!.results!!)!!)
                            adapter.notifyDataSetChanged()
                        }
                    }

                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    // The callback can arrive after the fragment is detached, when context!!
                    // throws; the catch keeps that from crashing the app.
                    try {
                        bar!!.visibility = View.GONE
                        swipeLayout.isRefreshing = false
                        t.printStackTrace()
                        masikiniApplicationCore.showToast(context!!.getString(R.string.please_check_your_internet))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            // This catch only sees errors raised while enqueueing; network failures arrive through
            // onFailure instead.
            e.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }

    }

}
