/*
 * Runs a product search for one query and shows the results in a shared RecyclerView, with
 * swipe-to-refresh, paging on scroll and a filter dialog. The constructor attaches the views and
 * listeners to this instance. A search starts with searchAmazonContent, whose response appends
 * items to productList and then calls search_ebay_uk; that second response appends more items and
 * trims the list by region and price through clearOnFilter. The filter dialog sets the region
 * flags and maxPrice, and handleSearchFilter then either trims the loaded list or fetches again.
 * When trimming leaves the list empty, a fresh SearchUtil is built over the same views and takes
 * over, so pageNumber, itemMaximumPrice and the region flags must be set before each request is
 * sent.
 */
package ecommerce.com.masikini.search

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.RadioButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton

import ecommerce.com.masikini.R
import ecommerce.com.masikini.realmmodels.ItemModel
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.ParseException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Comparator

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the views it drives and the search text; uk and us are the starting region flags. context
 * must be an Activity, because init calls hideKeyboard, which casts it.
 */
class SearchUtil(
    val context: Context, val grid: RecyclerView, val swipeLayout: SwipeRefreshLayout,
    internal val bar: ProgressBar, internal val loadmore: ProgressBar, private val masikiniApplicationCore: MasikiniApplicationCore, val query: String,
    private val filter: FloatingActionButton,
    uk: Boolean,
    us: Boolean
) {

    /**
     * Backing list given to the adapter at construction; every fetch appends to it, and every
     * filter, sort and refresh edits it in place and then calls notifyDataSetChanged.
     */
    val productList = ArrayList<ItemModel>()
    /**
     * Region flags: both true searches and keeps every region, and exactly one true narrows to
     * that region. Both false is read by handleSearchFilter as a price-only filter.
     */
    var UKlocation = false
    var USlocation = false
    /**
     * Set when a request starts while the load-more spinner is showing; it picks which spinner the
     * fetch methods show, and only handleSearchFilter sets it back to false.
     */
    private var loadingMore: Boolean = false
    /**
     * maxPrice as it stood at the end of the last handleSearchFilter call; 0 means no earlier
     * limit. Comparing the new limit with it decides whether the loaded list can be trimmed or
     * must be fetched again.
     */
    private var previousPriceLimit: Int=0
    /**
     * Price limit text sent unchanged with each request; "0" when no limit is entered.
     */
    private var itemMaximumPrice: String? = "0"
    /**
     * Page sent with each request; onScroll raises it by one, while refresh and a raised price
     * limit set it back to 1.
     */
    private var pageNumber = 1
    /**
     * Whole-number form of the limit used to trim the list locally; 0 turns trimming off.
     */
    private var maxPrice= 0
    /**
     * Chooses which layout manager onScroll queries; the dialog's grid and list buttons flip it.
     */
    private var showGrid = true
    val adapter: SearchAdapter = SearchAdapter(context, productList, showGrid)
    /**
     * Both managers are built once and swapped on the same RecyclerView, so paging checks must use
     * the one that is attached.
     */
    private val gridLayoutManager: StaggeredGridLayoutManager
    private val listLayoutManager: LinearLayoutManager


    /**
     * Listeners are set rather than added, so building another SearchUtil over the same views
     * moves refresh, filter and scroll handling to that new instance.
     */
    init {
        this.UKlocation = uk
        this.USlocation = us
        gridLayoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        listLayoutManager = LinearLayoutManager(context)
        this.grid.layoutManager = gridLayoutManager
        this.grid.adapter = adapter
        hideKeyboard(context)

        swipeLayout.setOnRefreshListener {  refresh() }
        filter.setOnClickListener { buildAlertDialog() }
        grid.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onScroll(dx, dy)
            }
        })
    }

    /**
     * Hides the soft keyboard using the window token of the focused view and does nothing if no
     * view has focus; ctx must be an Activity, or the cast throws ClassCastException.
     */
    private fun hideKeyboard(ctx: Context) {
        val inputManager = ctx.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view = (ctx as Activity).currentFocus ?: return
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Used by refresh: back to page 1, no price text and both regions. maxPrice and
     * previousPriceLimit keep their values and matter again at the next handleSearchFilter.
     */
    private fun resetLocationFilterSettings(){
        itemMaximumPrice = "0"
        pageNumber = 1
        USlocation = true
        UKlocation = true
    }


    /**
     * Builds the filter dialog each time the button is pressed. Radio clicks change the region
     * flags at once, so a region picked before a layout or sort button is pressed stays set for
     * the next search even though no filter runs. Layout and sort buttons act on the loaded list
     * and close the dialog without fetching.
     */
    private fun buildAlertDialog() {
        var dialog = Dialog(context)
        dialog.setTitle("Filter your search")
        dialog.setContentView(R.layout.filter_layout)
        val priceText = dialog.findViewById<EditText>(R.id.filterPrice)
        val ukRadio = dialog.findViewById<RadioButton>(R.id.uk_location)
        val usRadio = dialog.findViewById<RadioButton>(R.id.us_location)
        val bthRadio = dialog.findViewById<RadioButton>(R.id.bth)
        val button = dialog.findViewById<Button>(R.id.filterButton)
        val gridBtn = dialog.findViewById<ImageButton>(R.id.grid)
        val listBtn = dialog.findViewById<ImageButton>(R.id.list)
        val sortPriceA = dialog.findViewById<ImageButton>(R.id.sortPriceAsc)
        val sortPriceD = dialog.findViewById<ImageButton>(R.id.sortPriceDsc)

        ukRadio.setOnClickListener {
            UKlocation = true
            USlocation = false
        }
        usRadio.setOnClickListener {
            UKlocation = false
            USlocation = true
        }
        bthRadio.setOnClickListener {
            UKlocation=true
            USlocation=true
        }

        // Preselects the radio that matches the current flags; if both flags are false, no radio
        // is checked.
        if(UKlocation && !USlocation) ukRadio.isChecked=true

        if(USlocation && !UKlocation) usRadio.isChecked=true

        if(USlocation && UKlocation) bthRadio.isChecked=true

        // Only the layout manager changes and the list contents stay; onScroll follows showGrid,
        // so it queries the manager that is now attached.
        gridBtn.setOnClickListener {
            if (showGrid) Log.e(TAG, "grid already set")
            else {
                showGrid = true
                grid.layoutManager = gridLayoutManager
                grid.adapter = adapter
            }
            dialog.dismiss()
        }
        listBtn.setOnClickListener {
            if (!showGrid) Log.e(TAG, "list already set")
            else {
                showGrid = false
                grid.layoutManager = listLayoutManager
                grid.adapter = adapter
            }
            dialog.dismiss()
        }
        // Sorting reorders only the items already loaded; pages fetched later are appended
        // unsorted at the end.
        sortPriceA.setOnClickListener {
            sortPriceA()
            dialog.dismiss()
        }
        sortPriceD.setOnClickListener {
            sortPriceD()
            dialog.dismiss()
        }
        // Reads the radio states again when the button is pressed, so the flags match what is
        // checked. If no radio is checked, the flags keep their current values.
        button.setOnClickListener {
            Log.e(TAG,"uk : $UKlocation us : $USlocation")
            if(ukRadio.isChecked && !usRadio.isChecked){
                UKlocation= true
                USlocation= false
            }
            if(usRadio.isChecked && !ukRadio.isChecked){
                USlocation= true
                UKlocation= false
            }
            if(usRadio.isChecked && ukRadio.isChecked){
                USlocation= true
                UKlocation= true
            }
            // A decimal limit is cut to whole shillings; a limit beyond Int range becomes Int.MAX_VALUE.
            if (priceText.text.toString().isNotEmpty()) {
                itemMaximumPrice = priceText.text.toString()
                maxPrice = itemMaximumPrice!!.toDouble().toInt()
                handleSearchFilter()
                dialog.dismiss()

            } else {
                // An empty field clears maxPrice and the price sent, so nothing is trimmed by price.
                itemMaximumPrice = "0"
                maxPrice=0
                handleSearchFilter()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Removes each item whose productProvider is one of the four strings listed for the location's
     * branch, or whose price is over maxPrice, then refreshes the adapter. Removal goes through
     * the iterator, so it is allowed while looping. "price" applies only the price test; any other
     * value, such as "-" from search_ebay_uk, matches no branch, removes nothing and skips func.
     * Example: with maxPrice 300, an item priced 450 is removed whatever its provider.
     */
    fun clearOnFilter(location: String, func: Runnable) {
        val it = productList.iterator()
        Log.e(TAG, "clear on filter called")
        when (location) {
            "USA" -> {
                while (it.hasNext()) {
                    val model = it.next()
                    // maxPrice of 0 means there is no price limit.
                    val overPriceLimit = maxPrice > 0 && model.productPrice!! > maxPrice.toBigDecimal()
                    if (model.productProvider == "tmall" || model.productProvider == "taobao"
                        || model.productProvider == "amazonuk" || model.productProvider == "ebayuk" || overPriceLimit
                    ) {
                        it.remove()
                    }
                }
                // The loop above has used up the iterator, so this test holds and func runs
                // whenever this branch runs; func checks the adapter count itself to decide
                // whether to start a new search.
                if (!it.hasNext()) {
                    Log.e(TAG, "func run")
                    func.run()
                }
            }
            "UK" -> {
                while (it.hasNext()) {
                    val model = it.next()
                    val overPriceLimit = maxPrice > 0 && model.productPrice!! > maxPrice.toBigDecimal()
                    if (model.productProvider == "amazon" || model.productProvider == "ebayus"
                            || model.productProvider == "tmall" || model.productProvider == "taobao" || overPriceLimit
                    ) {
                        it.remove()
                    }
                }
                if (!it.hasNext()) {
                    Log.e(TAG, "func run")
                    func.run()
                }
            }

            "China" -> {
                while (it.hasNext()) {
                    val model = it.next()
                    val overPriceLimit = maxPrice > 0 && model.productPrice!! > maxPrice.toBigDecimal()
                    if (model.productProvider == "ebayuk" || model.productProvider == "ebay"
                            || model.productProvider == "amazon" || model.productProvider == "amazonuk" || overPriceLimit
                    ) {
                        it.remove()
                    }
                }
                if (!it.hasNext()) {
                    Log.e(TAG, "func run")
                    func.run()
                }
            }

            "price" -> {Log.e(TAG,"price only : $location")
                while (it.hasNext()) {
                val model = it.next()
                val overPriceLimit = maxPrice > 0 && model.productPrice!! > maxPrice.toBigDecimal()
                if (overPriceLimit)
                    it.remove()
            }
                if (!it.hasNext()) {
                    Log.e(TAG, "func run")
                    func.run()
                }
            }
        }
        // Runs for every location value, including one that matches no branch.
        adapter.notifyDataSetChanged()
    }

    /**
     * Applies the dialog's choices. cancelAllCalls runs before the list changes. For each region
     * case, a limit that is unchanged or lower trims the loaded list through clearOnFilter, while
     * a raised limit fetches again with searchAmazonContent. Example: with a previous limit of
     * 500, a new limit of 800 clears the list and fetches from page 1; a limit of 300 removes
     * items above 300 and fetches only if none are left.
     */
    private fun handleSearchFilter() {
        loadmore.visibility= View.GONE
        hideKeyboard(context)
        masikiniApplicationCore.cancelAllCalls()
        // loadmore was hidden just above, so searchAmazonContent will not set loadingMore again
        // and shows the main spinner.
        loadingMore = false
        // A raised price limit fetches again from the first page, so the list starts over.
        if (previousPriceLimit != 0 && maxPrice > previousPriceLimit) {
            productList.clear()
            adapter.notifyDataSetChanged()
            pageNumber = 1
        }
        //check for price only filter is on
        when {
            // Price-only case: both flags are turned back on, so any new search covers every
            // region and the next dialog opens with the both radio checked.
            !USlocation && !UKlocation -> {
                Log.e(TAG, "price filter\n page$pageNumber\nprice $maxPrice")
                USlocation = true
                UKlocation = true
                if (previousPriceLimit ==0|| maxPrice <= previousPriceLimit) { // the current list is
                    // filtered down to the price limit; a new search starts only if nothing is left
                    clearOnFilter("price", Runnable {
                        if (adapter.data.size == 0) {
                            val newquery = query.replace("/", " ")
                            // The new instance starts with pageNumber 1, itemMaximumPrice "0" and
                            // maxPrice 0, so its fetch carries no price limit; slashes in the
                            // query become spaces.
                            SearchUtil(
                                context, grid, swipeLayout,
                                bar, loadmore, masikiniApplicationCore, newquery, filter, UKlocation, USlocation
                            ).searchAmazonContent()
                        }
                    })
                } else searchAmazonContent() //the price limit was raised
            }
            // Both regions: only the price limit trims the list.
            USlocation && UKlocation -> {
                Log.e(TAG,"both filter\n page$pageNumber\nprice filter $maxPrice")
                // previousPriceLimit 0 means no earlier limit, so the list is trimmed rather than
                // fetched again.
                if (previousPriceLimit == 0 || maxPrice <= previousPriceLimit) {
                    clearOnFilter("price", Runnable {
                        if (adapter.data.size == 0) {
                            SearchUtil(
                                context, grid, swipeLayout,
                                bar, loadmore, masikiniApplicationCore, query.replace("/", " "), filter, true, true
                            ).searchAmazonContent()
                        }
                    })
                } else searchAmazonContent()
            }
            // Reached only when USlocation is true and UKlocation is false, because the case with
            // both flags true is matched first.
            USlocation -> {
                Log.e(TAG,"USA filter\n page$pageNumber\nprice filter $maxPrice")
                if (previousPriceLimit ==0 || maxPrice <= previousPriceLimit) {
                    // If trimming to this region empties the list, a new instance limited to the
                    // same region searches again.
                    clearOnFilter("USA", Runnable {
                        if (adapter.data.size == 0) {
                            val newquery = query.replace("/", " ")
                            val search = SearchUtil(
                                context, grid, swipeLayout,
                                bar, loadmore, masikiniApplicationCore, newquery, filter, false, true
                            )
                            search.searchAmazonContent()
                        }
                    })
                } else searchAmazonContent()
            }
            // Reached only when UKlocation alone is true.
            UKlocation -> {
                Log.e(TAG,"UK filter\n page$pageNumber\nprice filter $maxPrice")
                if (previousPriceLimit==0 || maxPrice <= previousPriceLimit) {
                    clearOnFilter("UK", Runnable {
                        if (adapter.data.size == 0) {
                            val newquery = query.replace("/", " ")
                            SearchUtil(
                                context, grid, swipeLayout,
                                bar, loadmore, masikiniApplicationCore, newquery, filter, true, false
                            ).searchAmazonContent()
                        }
                    })
                } else searchAmazonContent()
                Log.e(TAG, "UK filter")
            }
        }

        // Scrolls to the top and records maxPrice as previousPriceLimit. This runs right after any
        // fetch is enqueued and before its response, so the next call compares against this call's
        // limit.
        grid.scrollToPosition(0)
        previousPriceLimit = maxPrice }

    /**
     * Sends the first request for a page with the current query, pageNumber, itemMaximumPrice and
     * a domain taken from the flags; it does nothing if both flags are false. Every response,
     * whether parsed or not, then passes on to search_ebay_uk, which sends the second request for
     * the same page. A failed first request ends the chain there.
     */
    fun searchAmazonContent() {
        Log.e(TAG, "amazon search" + "\nus " + USlocation + "\nuk " + UKlocation)
        if (USlocation || UKlocation) {

            // onScroll shows loadmore just before calling here, which is how a page-down fetch is
            // told apart from a first load.
            if (loadmore.isShown)
                loadingMore = true


            // Example: US only gives "us", UK only gives "uk", and both give an empty domain.
            var domain = ""
            if (USlocation && UKlocation)
                domain = ""
            else if (USlocation)
                domain = "us"
            else if (UKlocation)
                domain = "uk"
            Log.e(TAG, "amazon domain  $domain")
            val searchAmazon = masikiniApplicationCore.masikiniNetworkCall.search_amazon(
                query, pageNumber.toString(), itemMaximumPrice!!, domain
            )
            if (!loadingMore)
                bar.visibility = View.VISIBLE
            else loadmore.visibility= View.VISIBLE
            try {
                // On Android, Retrofit delivers these callbacks on the main thread, so the views
                // are changed directly.
                searchAmazon.enqueue(object : Callback<V2Response> {
                    override fun onResponse(
                        call: Call<V2Response>,
                        response: Response<V2Response>
                    ) {
                        swipeLayout.isRefreshing=false
                        bar.visibility = View.GONE
                        if (loadmore.isShown)
                            loadmore.visibility = View.GONE


                        try {
                            // A null body or status throws here; the outer catch absorbs it, and
                            // the chain still goes on to search_ebay_uk.
                            if (response.body()!!.status!!) {
                                // Every field read with !! must be present. If one is missing, the
                                // outer catch ends the loop, and the items already appended stay
                                // in productList.
                                val productArray = masikiniApplicationCore.variationArray(response.body()!!.results!!)
                                Log.e(TAG, "amazon success  ${productArray!!.size}")
                                if (productArray.size > 0) {
                                    try {
                                        for (x in productArray.indices) {
                                            productList.add(
                                                    ItemModel(
                                                            productArray[x].itemId!!,
                                                            productArray[x].url!!,
                                                            productArray[x].image!!, productArray[x].title!!,
                                                        masikiniApplicationCore.dollarConversion(productArray[x].price_!!),
                                                            productArray[x].provider!!, productArray[x].amountSaved!!, productArray[x].percentageSaved!!,
                                                            productArray[x].prime, productArray[x].domain!!
                                                    )
                                            )
                                        }

                                        if (adapter != null) {
                                            Log.e(
                                                TAG,
                                                "adapter " + adapter.data.size + " grid : " + grid.adapter?.itemCount
                                            )
                                            adapter.notifyDataSetChanged()

                                        }

                                    } catch (e: ParseException) {
                                        Log.e(TAG, Arrays.toString(e.stackTrace))
                                    }

                                }
                                else bar.visibility = View.GONE
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, Arrays.toString(e.stackTrace))
                        }

                        search_ebay_uk()
                    }

                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        try {
                            swipeLayout.isRefreshing=false
                            if (loadmore.isShown)
                                loadmore.visibility = View.GONE

                            // A cancelled call also reaches onFailure; hiding the main spinner and
                            // showing the toast happen only for calls that were not cancelled.
                            if (!searchAmazon.isCanceled) {
                                if (bar.isShown)
                                    bar.visibility = View.GONE
                                Log.e(TAG, searchAmazon.isCanceled.toString())
                                masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
                            }
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                masikiniApplicationCore.showToast("Connection Error")
            }

        }


    }

    /**
     * Second request for the same page, using the same query, pageNumber and itemMaximumPrice but
     * no domain. Instead of a status flag, it checks that results is non-null.
     */
    private fun search_ebay_uk() {
        if (!loadingMore) {
            bar.visibility = View.VISIBLE
        } else
            loadmore.visibility = View.VISIBLE

        val searchEbayUk = masikiniApplicationCore.masikiniNetworkCall.search_ebay_uk(query, pageNumber.toString(), itemMaximumPrice!!)

        try {
            searchEbayUk.enqueue(object : Callback<V2Response> {
                override fun onResponse(
                        call: Call<V2Response>, response: Response<V2Response>
                ) {
                    swipeLayout.isRefreshing=false
                    bar.visibility = View.GONE
                    if (loadmore.isShown) loadmore.visibility = View.GONE
                    try {
                        if (response.body()!!.results != null) {
                            val productArray = masikiniApplicationCore.variationArray(response.body()!!.results!!)
                            Log.e(TAG, " ebay search uk ${productArray!!.size}")
                            if (productArray.size > 0) {
                                try {
                                    for (x in productArray.indices) {
                                        Log.e(TAG, " ebay search uk ${productArray[x]}")
                                        // These items carry an empty url, "0" for both savings
                                        // values and false, and no domain argument, unlike those
                                        // built in searchAmazonContent.
                                        productList.add(
                                                ItemModel(
                                                        productArray[x].itemId!!, "",
                                                        productArray[x].image!!, productArray[x].title!!,
                                                        masikiniApplicationCore.dollarConversion(productArray[x].price_!!),
                                                        productArray[x].provider!!, "0", "0", false
                                                )
                                        )
                                    }

                                    // Maps the flags to a clearOnFilter location; "-" for both
                                    // regions matches no branch there, so nothing is trimmed and
                                    // only notifyDataSetChanged runs.
                                    var location = ""
                                    if (USlocation && UKlocation) {
                                        location = "-"
                                    } else if (USlocation) {
                                        location = "USA"
                                    } else if (UKlocation) {
                                        location = "UK"
                                    }
                                    // The location is read after the eBay items are appended, so
                                    // the filter covers Amazon and eBay results together.
                                    // A later page that leaves nothing starts over from the first page
                                    // for the same regions; a first page that leaves nothing stays empty.
                                    clearOnFilter(location, Runnable {
                                        if (adapter.data.size == 0 && pageNumber > 1) {
                                            val newquery = query.replace("/", " ")
                                            SearchUtil(
                                                    context,
                                                    grid,
                                                    swipeLayout,
                                                    bar,
                                                    loadmore,
                                                    masikiniApplicationCore,
                                                    newquery,
                                                    filter,
                                                    UKlocation,
                                                    USlocation
                                            ).searchAmazonContent()
                                        }
                                    })
                                } catch (e: ParseException) {
                                    Log.e(TAG, Arrays.toString(e.stackTrace))
                                }

                            }
                        }
                    } catch (e: Exception) {
                        Log.e(TAG, java.util.Arrays.toString(e.stackTrace))
                    }

                }

                // Same failure handling as the first request, using the resource-id form of
                // showToast.
                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        swipeLayout.isRefreshing = false
                        if (loadmore.isShown)
                            loadmore.visibility = View.GONE
                        if (!searchEbayUk.isCanceled) {
                            bar.visibility = View.GONE
                            t.printStackTrace()
                            Log.e(TAG, searchEbayUk.isCanceled.toString())
                            masikiniApplicationCore.showToast(R.string.please_check_your_internet)
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }

    }

    /**
     * Fetches one page from a third endpoint, with spaces in the query encoded as %20 and
     * pageNumber passed as a number. Items are appended without region or price trimming.
     */
    private fun searchTaobaoContent() {
        if (!loadingMore)
            bar.visibility = View.VISIBLE
        else loadmore.visibility= View.VISIBLE

        val search = query.replace(" ", "%20")

        val searchTao = masikiniApplicationCore.masikiniNetworkCall.search_taobao(search, pageNumber, itemMaximumPrice!!)
        try {
            searchTao.enqueue(object : Callback<V2Response> {
                override fun onResponse(
                        call: Call<V2Response>,
                        response: Response<V2Response>
                ) {
                    // Only a successful HTTP status hides the spinners; otherwise the message is
                    // logged and the spinners stay as they are.
                    if (response.isSuccessful) {
                        swipeLayout.isRefreshing=false
                        bar.visibility = View.GONE
                        if (loadmore.isShown)
                            loadmore.visibility = View.GONE

                        try {
                            val productArray = masikiniApplicationCore.variationArray(response.body()!!.results!!)
                            Log.e(
                                TAG,
                                "Taobao Search success " + productArray!!.size + " " + call.request()
                                    .url().toString() + " " + query
                            )

                            if (productArray.size > 0) {
                                try {
                                    for (x in productArray.indices) {

                                        // The provider comes from the url: a url containing the
                                        // tested substring is tagged with that same string and any
                                        // other with the second provider value, so clearOnFilter
                                        // can later drop both by provider.
                                        if (productArray[x].url!!.contains("taobao")) {
                                            productList.add(
                                                    ItemModel(
                                                            productArray[x].itemId!!, productArray[x].url!!,
                                                            productArray[x].image!!, productArray[x].title!!,
                                                        masikiniApplicationCore.dollarConversion(productArray[x].price_!!),
                                                            "taobao", "0", "0", true
                                                    )
                                            )
                                        } else {
                                            productList.add(
                                                    ItemModel(
                                                            productArray[x].itemId!!, productArray[x].url!!,
                                                            productArray[x].image!!, productArray[x].title!!,
                                                        masikiniApplicationCore.dollarConversion(productArray[x].price_!!),
                                                            "tmall", "0", "0", true
                                                    )
                                            )
                                        }

                                    }


                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged()

                                    }

                                } catch (e: ParseException) {
                                    Log.e(TAG, Arrays.toString(e.stackTrace))
                                }

                            }
                        } catch (e: Exception) {
                            Log.e(TAG, Arrays.toString(e.stackTrace))
                        }

                    } else {
                        Log.e("error", response.message())
                    }
                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        swipeLayout.isRefreshing=false
                        if (loadmore.isShown)
                            loadmore.visibility = View.GONE
                        if (!searchTao.isCanceled) {
                            bar.visibility = View.GONE
                            Log.e(TAG, searchTao.isCanceled.toString())
                            Log.e(TAG, Arrays.toString(t.stackTrace))
                            masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
                        }
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }

    }



    /**
     * Sorts the loaded items in place by productPrice, lowest first; every item needs a non-null
     * productPrice. Example: 30, 10, 20 become 10, 20, 30, and Collections.sort keeps items with
     * equal prices in their order.
     */
    private fun sortPriceA( ) {
        Collections.sort(productList, object : Comparator<ItemModel> {
            override fun compare(e: ItemModel, e1: ItemModel): Int {
                return e.productPrice!!.compareTo(e1.productPrice)
            }
        })
        adapter.notifyDataSetChanged()

    }

    /**
     * Same sort with the operands swapped, giving highest first: 30, 10, 20 become 30, 20, 10.
     */
    private fun sortPriceD( ) {
        Collections.sort(productList, object : Comparator<ItemModel> {
            override fun compare(e: ItemModel, e1: ItemModel): Int {
                return e1.productPrice!!.compareTo(e.productPrice)
            }
        })
        adapter.notifyDataSetChanged()
    }


    /**
     * Swipe-to-refresh: empties the list first so the new page is not appended below old results,
     * then searches again from page 1 for both regions with no price text.
     */
    private fun refresh() {
        masikiniApplicationCore.cancelAllCalls()
        productList.clear()
        adapter.notifyDataSetChanged()
        resetLocationFilterSettings()
         searchAmazonContent()
    }

    /**
     * Loads the next page when the last item comes into view while scrolling down and no spinner
     * is shown. Example: first visible 18, 4 visible, 22 in total gives 18 + 4 >= 22, so
     * pageNumber goes up and searchAmazonContent runs. Showing loadmore before the call stops
     * later scroll events from starting a second request for the same page.
     */
    private fun onScroll(dx: Int, dy: Int) {
        if (showGrid ) {
            val visibleItemCount = gridLayoutManager.childCount
            val totalItemCount = gridLayoutManager.itemCount
            // The staggered grid gives one first position per span; the first span's position is
            // used, or 0 when none is given.
            val firstVisibleItemPositions = gridLayoutManager.findFirstVisibleItemPositions(null)

            val firstVisibleItemPosition =
                if (firstVisibleItemPositions != null && firstVisibleItemPositions.isNotEmpty()) {
                    firstVisibleItemPositions[0]
                } else {
                    0
                }
            if (firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
                if (!bar.isShown && !loadmore.isShown) {
                    if (dy > 0) {
                        loadmore.visibility = View.VISIBLE
                        pageNumber++
                        Log.e(TAG, "page $pageNumber\nmax price $itemMaximumPrice")

                         searchAmazonContent()
                    }
                }
            }
        }
        else{
            // In list mode the dy test comes first, so scrolling up skips the position lookups.
            if (dy > 0) {
                val visibleItemCount = listLayoutManager.childCount
                val totalItemCount = listLayoutManager.itemCount
                val firstVisibleItemPosition = listLayoutManager.findFirstVisibleItemPosition()
                if (firstVisibleItemPosition + visibleItemCount >= totalItemCount) {
                    if (!bar.isShown && !loadmore.isShown) {
                        loadmore.visibility = View.VISIBLE
                        pageNumber++
                        Log.e(TAG, "page $pageNumber\nmax price $itemMaximumPrice")
                         searchAmazonContent()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Log tag shared by every instance; as a var, changing it affects the log lines of all
         * instances.
         */
        var TAG = "Search"
    }
}
