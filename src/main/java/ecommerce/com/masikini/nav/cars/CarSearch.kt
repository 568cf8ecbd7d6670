/*
 * Shows a list of car search results handed in at creation, and queries the server again when a
 * sort or filter spinner changes or when the list is scrolled to its end. newInstance packs the
 * first results and the criteria into arguments. onCreate reads them back, and onCreateView builds
 * the count label, the recycler and both spinners. search() sends the shared fields make, model,
 * priceF, priceT, page, sort and filter, and its callbacks clear and refill searchResults in place
 * before notifying the adapter built on that list. The searches counter tags each request so only
 * the latest reply touches the list or the progress bars.
 */
package ecommerce.com.masikini.nav.cars

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.CarSearchModel
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CarSearch : Fragment() {
    internal var view: View? = null
    /**
     * Filled from the "data" argument and afterwards only cleared and refilled, never reassigned,
     * so the list given to searchAdapter is the one that changes.
     */
    internal var searchResults: ArrayList<CarSearchModel.CarSearchResult>? = null
    /**
     * A value of 1 means the next reply replaces the list, and above 1 means the reply is
     * appended. Each spinner pick resets it to 1, onScroll raises it, and a failed page request
     * lowers it again.
     */
    internal var page = 1
    internal var count = 0
    internal var make = ""
    internal var model = ""
    internal var priceF = ""
    internal var priceT = ""
    internal var sort = ""
    internal var filter = ""
    /**
     * Each search() increments this and its callbacks capture the new value; a reply whose
     * captured value no longer matches is dropped.
     */
    internal var searches = 0
    internal var masikiniCore: MasikiniApplicationCore? = null
    internal lateinit var recycler: RecyclerView
    internal lateinit var carCount: TextView
    internal lateinit var loadMore: ProgressBar
    internal lateinit var loading: ProgressBar
    internal lateinit var sortSpinner: Spinner
    internal lateinit var filterSpinner: Spinner
    internal lateinit var searchAdapter: CarSearchAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // getInt yields 0 for a missing key, but each getString below is forced with !!, so a
            // Bundle lacking any of these keys throws here.
            count = getArguments()?.getInt("count")!!
            make = getArguments()?.getString("make")!!
            model = getArguments()?.getString("model")!!
            priceF = getArguments()?.getString("priceF")!!
            priceT = getArguments()?.getString("priceT")!!
            // The cast is unchecked; a "data" entry of another type fails only when items are
            // used.
            searchResults = getArguments()?.getSerializable("data") as ArrayList<CarSearchModel.CarSearchResult>
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).getSupportActionBar()!!.setTitle("Car Search")
        view = inflater.inflate(R.layout.car_search, container, false)
        masikiniCore = MasikiniApplicationCore(context!!)
        carCount = view!!.findViewById(R.id.car_count)
        loadMore = view!!.findViewById(R.id.progress)
        loading = view!!.findViewById(R.id.loading)
        // The total comes from the "count" argument and is not updated by later searches.
        carCount.setText(masikiniCore?.formatCash(count.toString()) + " cars found")
        // Throws if the fragment was made without a "data" argument.
        searchAdapter = CarSearchAdapter(searchResults!!, loading)
        val myLayout = LinearLayoutManager(context)
        recycler = view!!.findViewById(R.id.car_search_recycler)
        recycler.setLayoutManager(myLayout)
        recycler.setAdapter(searchAdapter)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                onScroll(dy, myLayout)
            }
        })
        // The sort spinner is wired before the filter spinner, and both listeners call search(),
        // which reads whatever sort and filter hold at that moment.
        sortSpinner = view!!.findViewById(R.id.spiner2)
        val sortArray = getResources().getStringArray(R.array.car_sort)
        val sortAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
            context!!,
            android.R.layout.simple_spinner_dropdown_item, sortArray
        )
        sortSpinner.setAdapter(sortAdapter)
        sortSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, v: View?, position: Int, id: Long
            ) {
                page = 1
                loading.setVisibility(View.VISIBLE)
                // Each position maps to one sort key, for example position 1 gives "price-desc".
                // Position 0 and any position without a case send an empty sort.
                when (position) {
                    1 -> {
                        sort = "price-desc"
                        search()
                    }
                    2 -> {
                        sort = "price-asc"
                        search()
                    }
                    3 -> {
                        sort = "distance"
                        search()
                    }
                    4 -> {
                        sort = "make"
                        search()
                    }
                    5 -> {
                        sort = "model"
                        search()
                    }
                    6 -> {
                        sort = "mileage"
                        search()
                    }
                    7 -> {
                        sort = "year-desc"
                        search()
                    }
                    8 -> {
                        sort = "relevance"
                        search()
                    }
                    else -> {
                        sort = ""
                        search()
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })
        // Position 8 selects "relevance". Spinner reports its initial selection to the listener
        // once laid out, so a search replacing the passed-in list runs when the view appears. The
        // filter spinner's initial position 0 does the same, and the searches counter keeps only
        // the later reply.
        sortSpinner.setSelection(8)
        filterSpinner = view!!.findViewById(R.id.spiner1)
        val filterArray = getResources().getStringArray(R.array.car_filter)
        val filterAdapter: ArrayAdapter<String> = ArrayAdapter<String>(
            context!!,
            android.R.layout.simple_spinner_dropdown_item, filterArray
        )
        filterSpinner.setAdapter(filterAdapter)
        filterSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, v: View?, position: Int, id: Long
            ) {
                page = 1
                loading.setVisibility(View.VISIBLE)
                // Only positions 0 to 2 have a case; position 0 sends an empty filter.
                when (position) {
                    0 -> {
                        filter = ""
                        search()
                    }
                    1 -> {
                        filter = "New"
                        search()
                    }
                    2 -> {
                        filter = "Used"
                        search()
                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })
        return view
    }

    /**
     * Asks for the next page when the last loaded item becomes visible.
     */
    private fun onScroll(dy: Int, myLayout: LinearLayoutManager) {
        // Only downward scrolls count; upward or zero dy never pages.
        if (dy > 0) {
            val visibleItems = myLayout.getChildCount()
            val total = myLayout.getItemCount()
            val pastVisible = myLayout.findFirstVisibleItemPosition()
            // Example: 5 children shown, first visible position 15, 20 items in total gives 15 + 5
            // = 20 >= 20, so paging starts. At first visible 14 it gives 19 and does not.
            if (pastVisible + visibleItems >= total) {
                // A visible footer bar means a page request is still pending, and a visible loading
                // bar a new search, so this blocks duplicate requests and pages of the old list.
                // Both callbacks hide them again.
                if (!loadMore.isShown() && !loading.isShown()) {
                    loadMore.setVisibility(View.VISIBLE)
                    page += 1
                    search()
                }
            }
        }
    }

    /**
     * Queries with the current criteria. `page` decides below whether results replace the list or
     * extend it; only the answer to the latest request is taken.
     */
    private fun search() {
        // The pre-increment stores this request's number before it is sent, so a later search()
        // makes this one stale.
        val current = ++searches
        val call: Call<CarSearchModel>? = masikiniCore?.getMasikiniNetworkCall()
            ?.carSearch(make, model, priceF, priceT, page, sort, filter)
        call?.enqueue(object : Callback<CarSearchModel> {
            override fun onResponse(
                call: Call<CarSearchModel>, response: Response<CarSearchModel>
            ) {
                // A stale reply leaves the bars and the list alone, because a newer request owns
                // them.
                if (current != searches) return
                loadMore.setVisibility(View.GONE)
                loading.setVisibility(View.GONE)
                Log.e(TAG, "search cars response from search" + response.body()?.toString())
                // page is read when the reply arrives, not when the request was sent; the stale
                // check above keeps these the same.
                if (page > 1) { //this is a load more request
                    val models: ArrayList<CarSearchModel.CarSearchResult>? = response.body()?.results
                    if (models != null) {
                        // The combined list keeps old items first and the new page after them,
                        // then is copied back into searchResults.
                        val joinModels: ArrayList<CarSearchModel.CarSearchResult> = ArrayList<CarSearchModel.CarSearchResult>()
                        joinModels.addAll(searchResults!!)
                        joinModels.addAll(models)
                        searchResults?.clear()
                        searchResults?.addAll(joinModels)
                    }
                    Log.e(TAG, "appending " + searchResults?.size)
                } else {  //this is a new search, clear old list and add response
                    val models: ArrayList<CarSearchModel.CarSearchResult>? = response.body()?.results
                    // A body or results of null leaves the current list as it is, but the bars are
                    // still hidden.
                    if (models != null) {
                        searchResults?.clear()
                        searchResults?.addAll(models)
                    }
                    Log.e(TAG, "replacing " + searchResults?.size)
                }
                // Redraws the whole list whether it was replaced or extended.
                searchAdapter.notifyDataSetChanged()
            }

            override fun onFailure(call: Call<CarSearchModel>, t: Throwable) {
                // A stale failure is ignored just like a stale reply, so it neither hides bars nor
                // changes page.
                if (current != searches) return
                loadMore.setVisibility(View.GONE)
                loading.setVisibility(View.GONE)
                // The failed page is asked for again on the next scroll.
                if (page > 1) page -= 1
                t.printStackTrace()
                masikiniCore?.showToast(R.string.retry)
            }
        })
    }

    companion object {
        private var TAG = "CAR SEARCH"
        /**
         * The keys written here must match the ones onCreate reads; all six are required there.
         */
        fun newInstance(
            data: ArrayList<CarSearchModel.CarSearchResult>,
            count: Int,
            make: String,
            model: String,
            priceF: String,
            priceT: String
        ): CarSearch {
            val fragment = CarSearch()
            val args = Bundle()
            args.putSerializable("data", data)
            args.putInt("count", count)
            args.putString("make", make)
            args.putString("model", model)
            args.putString("priceF", priceF)
            args.putString("priceT", priceT)
            fragment.setArguments(args)
            return fragment
        }
    }
}
