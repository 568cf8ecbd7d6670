/*
 * Shows the user's incomplete orders in a list with a debounced search box and pull-to-refresh.
 * OrderUtils.getIncompleteOrders fetches the orders and hands them to setOrders, which stores the
 * full list in originalOrders and shows all of it. Each search term filters originalOrders into
 * shownOrders and rebuilds the adapter on the UI thread. onResume swaps in the Home fragment when
 * the user is not logged in.
 */
package ecommerce.com.masikini.nav.orders

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.home.Home
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.util.concurrent.TimeUnit

class IncompleteOrders : Fragment(){
    /**
     * Kept across onCreateView calls so inflation, listeners and the first fetch run only once per
     * fragment instance.
     */
    internal var rootView: View? = null
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var listView: RecyclerView
    lateinit var emptyCartView : ImageView
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var progressDialog : ProgressDialog
    lateinit var orderUtils: OrderUtils
    lateinit var adapter: OrdersAdapter
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var searchField: EditText
    /**
     * Full list from the last fetch, while shownOrders holds the subset currently shown.
     */
    var originalOrders : List<Results> = listOf()
    var shownOrders : List<Results> = listOf()

    companion object {
        var TAG: String = "Orders"
    }


    /**
     * The action bar title is set on every call, but views are built only while rootView is null;
     * later calls return the cached view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar!!.setTitle(R.string.orders)

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.orders, container, false)
            orderUtils = OrderUtils()
            masikiniApplicationCore = MasikiniApplicationCore(context!!)
            progressDialog = ProgressDialog(context)
            linearLayoutManager = LinearLayoutManager(context)
            emptyCartView = rootView!!.findViewById(R.id.cartIcon)
            searchField = rootView!!.findViewById(R.id.searchInput)
            listView = rootView!!.findViewById<RecyclerView>(R.id.recycler)
            listView.layoutManager = linearLayoutManager
            swipeRefreshLayout = rootView!!.findViewById(R.id.swipe_refresh)
            // filter the loaded orders by item name as the user types
            RxTextView.textChanges(searchField)
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .subscribe { charSequence: CharSequence? ->
                        val term = charSequence.toString()
                        // The debounce delays each term until typing pauses for 500 ms, so this
                        // runs once per pause rather than once per keystroke.
                        Log.e(TAG, "term " + term + " orders " + originalOrders.size)
                        // Filters originalOrders rather than shownOrders, so each term is matched
                        // against the full list. An empty term keeps every order, and matching
                        // ignores case.
                        shownOrders = originalOrders.filter {
                            // Example: the term "SH" becomes "sh" and matches an item named "Red
                            // Shoes".
                            it.itemName!!.toLowerCase().contains(term.toLowerCase())
                        }
                        // RxJava's debounce emits on a background scheduler by default, so the
                        // adapter swap is posted to the UI thread; a safe cast and ?. skip it once
                        // the fragment has no activity.
                        val activity = activity as? AppCompatActivity
                        activity?.runOnUiThread(
                                java.lang.Runnable {
                                    Log.e(TAG, "fired on ui thread")
                                    // If context is null here, for example after detach, the
                                    // exception is caught and the list stays as it was.
                                    try {
                                        adapter = OrdersAdapter(context!!, shownOrders, true,progressDialog)
                                        listView.adapter = adapter
                                    }
                                    catch (e: Exception){
                                    }
                                }
                        )
                    }

            // A refresh runs the same fetch as the first load and delivers the results through
            // setOrders.
            swipeRefreshLayout.setOnRefreshListener {
                orderUtils.getIncompleteOrders(masikiniApplicationCore, progressDialog, emptyCartView, context!!, swipeRefreshLayout,::setOrders)
            }
            // Initial load, run only when the view is first built.
            orderUtils.getIncompleteOrders(masikiniApplicationCore, progressDialog, emptyCartView, context!!, swipeRefreshLayout,::setOrders)
        }
        return rootView
    }


    override fun onResume() {
        super.onResume()
        val masikiniApplicationCore = MasikiniApplicationCore(context!!)
        val status = masikiniApplicationCore.isUserLoggedIn
        // A logged-out user is sent to Home, and the drawer selection is moved to match.
        if (!status) {
            (activity as MainActivity).menuItemId = R.id.home
            (activity as MainActivity).navigationView!!.setCheckedItem(R.id.home)
            Log.e(TAG, "new home created")
            val home = Home()
            (activity as MainActivity).supportFragmentManager.beginTransaction().replace(R.id.container, home).commit()
        }

    }

    /**
     * Both lists are reset to the new orders, so a term still in the search field is not applied
     * until the text changes again; with 5 orders fetched, all 5 are shown even if the field reads
     * "sh".
     */
    fun setOrders(orders: List<Results>){
        Log.e(TAG, "cback called : "+orders.size);
        originalOrders = orders
        shownOrders = orders
        adapter = OrdersAdapter(context!!, shownOrders, true,progressDialog)
        listView.adapter = adapter
        Log.e(TAG, "original: "+originalOrders.size+"  ordersx "+shownOrders.size);

    }
}
