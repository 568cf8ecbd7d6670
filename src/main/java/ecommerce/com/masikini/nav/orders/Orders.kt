/*
 * Shows the user's orders in a list, with pull-to-refresh and a debounced search by item name.
 * onCreateView wires the views and starts a load through OrderUtils.getOrders, passing setOrders
 * as the callback. setOrders keeps the full result and shows all of it. The search subscription
 * filters that full result into shownOrders, and both paths build a fresh OrdersAdapter instead of
 * changing the existing one. onResume sends a logged-out user to Home.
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
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.home.Home
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class Orders : Fragment() {
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var listView:RecyclerView
    lateinit var searchField: EditText
    lateinit var progressDialog: ProgressDialog
    lateinit var  emptyCartView:ImageView
    lateinit var orderUtils: OrderUtils
    lateinit  var linearLayoutManager:LinearLayoutManager
    lateinit var  swipeRefreshLayout: SwipeRefreshLayout
    lateinit var  viewModel: MainViewModel
    lateinit var adapter: OrdersAdapter
    /**
     * Full result of the last load; shownOrders is the subset currently shown.
     */
    var originalOrders : List<Results> = listOf()
    var shownOrders: List<Results> = listOf()

    /**
     * Holds the inflated layout so the findViewById calls below look inside this fragment's own
     * views.
     */
    internal var view: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar!!.setTitle(R.string.orders)

        view = inflater.inflate(R.layout.orders, container, false)

        orderUtils = OrderUtils()
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        progressDialog = ProgressDialog(context)
        linearLayoutManager = LinearLayoutManager(context)
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        emptyCartView = view!!.findViewById(R.id.cartIcon)
        listView = view!!.findViewById(R.id.recycler)
        searchField = view!!.findViewById(R.id.searchInput)
        listView.setLayoutManager(linearLayoutManager)
        swipeRefreshLayout = view!!.findViewById(R.id.swipe_refresh)

        // The adapter is only set once orders arrive, so this fails on first creation
        try{
            adapter.notifyDataSetChanged()
        }catch (e: Exception)
        {
            Log.e(TAG,"error " ,e)
        }



        // Filter the loaded orders by item name as the search text changes
        val textChanges: Observable<CharSequence> = RxTextView.textChanges(searchField)
        textChanges
                .debounce(500, TimeUnit.MILLISECONDS)
                .subscribe { sequence: CharSequence ->
                    val term = sequence.toString()
                    Log.e(TAG, "term $term orders ${originalOrders.size  }")
                    // The match is a lowercase substring test, so "Shoe" matches "sh". An empty
                    // term matches every order, so clearing the field brings back the full list.
                    val filtered = originalOrders.filter { e ->
                        return@filter e.itemName!!.toLowerCase().contains(term.toLowerCase())
                    }
                    shownOrders = filtered.toList()

        // A debounced emission can arrive after the fragment has detached. In that case activity
        // is null, and the view is not touched.
        if(activity != null) {
            (activity as AppCompatActivity).runOnUiThread {
                Log.e(TAG, "fired on ui thread")

                try {
                    // The adapter is rebuilt with the filtered list on each search instead of
                    // being updated.
                    adapter = OrdersAdapter(context!!, shownOrders, false, progressDialog)
                    listView.setAdapter(adapter)
                }catch (e: Exception){}

            }
        }




                }

        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // Pull-to-refresh repeats the initial load. Because setOrders resets shownOrders
                // to the full result, the list afterwards shows every order even if search text is
                // still in the field.
                orderUtils.getOrders(masikiniApplicationCore, progressDialog, emptyCartView, context!!, swipeRefreshLayout, ::setOrders)

            }
        })
        orderUtils.getOrders(masikiniApplicationCore, progressDialog, emptyCartView, context!!, swipeRefreshLayout, ::setOrders)

        return view
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so a user who logs out while elsewhere finds Home in the
        // container on return. The navigation drawer's checked item is kept in step with that.
        if (!MasikiniApplicationCore(context!!).isUserLoggedIn) {
            (activity as MainActivity).menuItemId = R.id.home
            (activity as MainActivity).navigationView!!.setCheckedItem(R.id.home)

            Log.e(TAG, "new home created")
            val home = Home()
            (activity as MainActivity).supportFragmentManager.beginTransaction().replace(R.id.container, home).commit()

        }
    }
    /**
     * Callback given to getOrders. It stores the result as the base for later searches and shows
     * all of it.
     */
    fun setOrders(orders:List<Results>){
        Log.e(TAG, "cback called : ${orders.size}")
        originalOrders = orders

        shownOrders = orders
        adapter = OrdersAdapter(context, shownOrders, false, progressDialog)
        listView.setAdapter(adapter)
        Log.e(TAG, "original: ${originalOrders.size}  ordersx ${shownOrders.size}"  )
    }

    companion object{
        var TAG = "Orders"
    }
}
