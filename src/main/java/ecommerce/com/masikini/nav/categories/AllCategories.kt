/*
 * Lists all product categories in a grid loaded from the server and opens a SubCategories screen
 * for a tapped one. onCreateView builds the views once, starts the fetch and wires the same fetch
 * to swipe refresh. The Retrofit callback replaces categoriesModelArrayList and sets a new
 * AllCategoriesAdapter on it. The click handler reads that same list by position, so the grid and
 * the list stay in step because both are replaced together.
 */
package ecommerce.com.masikini.nav.categories

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import io.realm.RealmResults
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllCategories : Fragment() {

    internal lateinit var masikiniApplicationCore: MasikiniApplicationCore

    /**
     * Backing list for the grid. It starts empty in onCreateView, and each successful fetch swaps
     * it for the parsed results instead of appending to it.
     */
    internal var categoriesModelArrayList: ArrayList<Results>? = null
    /**
     * Cached layout. Once set, onCreateView skips all setup and returns it, so the fetch and the
     * listeners are wired once per fragment instance.
     */
    internal var view: View? = null
    internal lateinit var frag: Fragment
    internal lateinit var swipeLayout: SwipeRefreshLayout

    internal lateinit var gridView: GridView

    internal lateinit var progressBar: ProgressBar


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title is set on every call, including when the cached view is reused.
        val activity = activity as AppCompatActivity
        val ab = activity.supportActionBar
        ab!!.setTitle(R.string.cats)
        // Inflate the layout for this fragment
        if (view == null) {
            Log.e("AllCats", "view not null")
            view = inflater.inflate(R.layout.all_categories, container, false)
            masikiniApplicationCore = MasikiniApplicationCore(context!!)
            categoriesModelArrayList = ArrayList()
            gridView = view!!.findViewById<View>(R.id.gridView) as GridView
            progressBar = view!!.findViewById<View>(R.id.progress) as ProgressBar
            swipeLayout = view!!.findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout
            swipeLayout.setOnRefreshListener { this.fetchCategories() }
            fetchCategories()
            // The position indexes categoriesModelArrayList at tap time. An index past its end is
            // caught below and reported with a toast instead of crashing.
            gridView.setOnItemClickListener { _, _, position, _ ->
                try {
                    val category = categoriesModelArrayList!![position].category
                    val title = categoriesModelArrayList!![position].title
                    // Replaces the container with the chosen category and adds the transaction to
                    // the back stack under "main", so Back returns to this grid.
                    frag = SubCategories.newInstance(category!!, title!!)
                    (context as FragmentActivity).supportFragmentManager.beginTransaction()
                            .replace(R.id.container, frag)
                            .addToBackStack("main")
                            .commit()
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                    masikiniApplicationCore.showToast("Sorry no products available in category")
                }
            }
        } else {
            Log.e("ALLCats", "view null")
        }
        return view
    }

    private fun fetchCategories() {
        fetchCategoriesFromServer()
    }

    private fun getAllLocalCats(query: RealmResults<Results>) {
        categoriesModelArrayList!!.addAll(query)
        gridView.adapter = AllCategoriesAdapter(context!!, categoriesModelArrayList!!)
        swipeLayout.isRefreshing = false
    }

    private fun fetchCategoriesFromServer() {
        // enqueue runs the request asynchronously, and the result arrives later in one of the two
        // callbacks below.
        val call = masikiniApplicationCore.masikiniNetworkCall.get_all_categories("mobile_allcategories")
        progressBar.visibility = View.VISIBLE
        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    swipeLayout.isRefreshing = false
                    progressBar.visibility = View.GONE
                    // The list changes only when the HTTP call succeeded and the body's status
                    // flag is true. Otherwise the grid keeps its previous contents.
                    if (response.isSuccessful) {
                        if (response.body()!!.status!!) {
                            try {
                                // If a NullPointerException is thrown here, for example by a
                                // missing results field or by context!! after the fragment is
                                // detached, it is swallowed and the previous adapter stays in
                                // place.
                                categoriesModelArrayList = masikiniApplicationCore.variationArray(response.body()!!.results!!)
                                gridView.adapter = AllCategoriesAdapter(context!!, categoriesModelArrayList!!)
                            } catch (ignored: NullPointerException) {
                            }

                        }
                    }
                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    // context!! throws if the fragment is detached by the time the failure
                    // arrives, and the surrounding catch absorbs that.
                    try {
                        swipeLayout.isRefreshing = false
                        progressBar.visibility = View.GONE
                        masikiniApplicationCore.showToast(context!!.getString(R.string.please_check_your_internet))
                        t.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }

    }

    companion object {
        private const val TAG = "AllCategories"
    }
}
