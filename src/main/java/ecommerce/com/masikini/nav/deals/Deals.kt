/*
 * Shows deals grouped by category in a two-column grid, backed by one list that the adapter
 * receives when it is built. On the first view creation the list is filled from category records
 * cached in Realm, or, if there are none, from the network. The network path asks for usDeals(0)
 * and, only after a successful non-empty reply, ukDeals(0); each reply appends its categories to
 * the list, numbering them from the shared position counter. Swipe-to-refresh restarts the US
 * request, which empties the list first. The Realm instance is opened in onCreateView and closed
 * in onPause and onDestroy.
 */
package ecommerce.com.masikini.nav.deals

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.UKDeals
import ecommerce.com.masikini.retrofit.models.parcble.UKDealsResult
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import io.realm.Realm

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Deals fragment
 */
class Deals : Fragment() {

    lateinit internal var gridView: RecyclerView
    lateinit internal var progressBar: ProgressBar
    lateinit internal var dealsAdapter: AllDealsAdapter
    lateinit internal var masikiniApplicationCore: MasikiniApplicationCore
    lateinit internal var swipeLayout: SwipeRefreshLayout
    /**
     * Running number given to each category appended from the network; it is set to 0 only when
     * the view is first built, and cached records keep the position they were stored with.
     */
    internal var position: Int = 0
    lateinit internal var realm: Realm

    lateinit internal var grid: GridLayoutManager
    /**
     * Rows the grid shows; the fetches add to or clear it and then call notifyDataSetChanged on
     * the adapter.
     */
    private var ukDealsresultFull: ArrayList<UKDealsResult> = arrayListOf()
    /**
     * Kept across calls so that a later onCreateView returns the same view without reading the
     * cache or fetching again.
     */
    internal var view: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.deals)
        if (view == null) {
            position = 0

            view = inflater.inflate(R.layout.deals, container, false)
            masikiniApplicationCore = MasikiniApplicationCore(context!!)

            gridView = view!!.findViewById(R.id.gridView)
            progressBar = view!!.findViewById(R.id.progress)
            swipeLayout = view!!.findViewById(R.id.swipe_refresh)

            // A pull always runs the US request, which in turn starts the UK request on success.
            swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    fetchDealsUS()
                }

            })

            // Two columns per row.
            grid = GridLayoutManager(context, 2)
            gridView.setLayoutManager(grid)
            dealsAdapter = AllDealsAdapter(context!!, ukDealsresultFull)
            gridView.setAdapter(dealsAdapter)

            //fetch deals cached
            realm = Realm.getDefaultInstance()
            val resultsDb = realm.where(ecommerce.com.masikini.retrofit.models.UKDealsResult::class.java).findAll()
            // copyFromRealm returns detached objects, so the rows built from them can still be
            // read after the Realm is closed.
            val cachedDeals = realm.copyFromRealm(resultsDb)

            if (cachedDeals.size > 0) {

                for (ukDealsResult in cachedDeals) {
                    // Each cached record is turned into the adapter's row type; a record with null
                    // deals or category throws here.
                    ukDealsresultFull.add(UKDealsResult(ArrayList(ukDealsResult.deals!!), ukDealsResult.dealCount, ukDealsResult.category!!, ukDealsResult.position))
                }
            } else {

                fetchDealsUS()
            }


        }

        return view
    }


    override fun onDestroy() {
        super.onDestroy()
        // onPause may already have closed the instance, so it is closed only if still open.
        if (!realm.isClosed) {
            realm.close()
        }
    }

    override fun onResume() {
        super.onResume()

        // Marks Deals as the selected navigation item only when MainActivity records another item,
        // then records Deals so the next resume skips this.
        if ((activity as MainActivity).menuItemId != R.id.deals) {

            val navigationView = (activity as MainActivity).navigationView
            navigationView!!.setCheckedItem(R.id.deals)
            (activity as MainActivity).menuItemId = R.id.deals
        }
    }

    override fun onPause() {
        super.onPause()
        if (!realm.isClosed) {
            realm.close()
        }

    }

    /**
     * Second stage of the network load: it appends UK categories after the US ones and does not
     * clear the list, so it is called only from the US success path.
     */
    private fun fetchDealsUK() {


        Log.e("Deals", "Fetching deals..")
        if (masikiniApplicationCore.isConnectingToInternet) {
            progressBar.visibility = View.VISIBLE

            // Page 0 is the only page requested.
            val ukDealsCall = masikiniApplicationCore.masikiniNetworkCall.ukDeals(0)

            try {
                ukDealsCall.enqueue(object : Callback<UKDeals> {
                    override fun onResponse(call: Call<UKDeals>, response: Response<UKDeals>) {

                        // The refresh and loading indicators are hidden for every reply, including
                        // a null body or a false status, which leave the list as it is.
                        swipeLayout.isRefreshing = false
                        progressBar.visibility = View.GONE
                        val ukDeals = response.body()
                        if (ukDeals != null && ukDeals.isStatus) {
                            val ukResultsList = ukDeals.results
                            Log.e("deals resp..", ukResultsList.toString())
                            // A body with null results throws here.
                            if (ukResultsList!!.size > 0) {
                                // drop categories that have no deals
                                val iterator = ukResultsList.iterator()
                                while (iterator.hasNext()) {
                                    val ukResult = iterator.next()
                                    if (ukResult.dealCount == 0) {
                                        iterator.remove()
                                    }
                                }

                                Log.e("deals size", ukResultsList.size.toString())
                                for (ukResult in ukResultsList) {
                                    // Each kept category takes the next position; after US
                                    // categories 0 and 1, the first UK category gets 2.
                                    ukDealsresultFull.add(UKDealsResult(ArrayList(ukResult.deals!!), ukResult.dealCount, ukResult.category!!, position))
                                    position++
                                }
                                dealsAdapter.notifyDataSetChanged()
                            }

                        }

                    }

                    // The try catches the exception from context!! when the fragment has no
                    // context, in addition to anything thrown by the toast.
                    override fun onFailure(call: Call<UKDeals>, t: Throwable) {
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
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }


        }
    }

    /**
     * First stage of the network load, used both for the first empty-cache load and for
     * swipe-to-refresh.
     */
    private fun fetchDealsUS() {

        Log.e("Deals", "Fetching deals US..")
        if (masikiniApplicationCore.isConnectingToInternet) {
            // The list is emptied first so that a refresh replaces the cached or earlier results
            // instead of adding to them; without a connection it keeps them.
            ukDealsresultFull.clear()
            dealsAdapter.notifyDataSetChanged()
            progressBar.visibility = View.VISIBLE

            // Page 0 is the only page requested.
            val usDealsCall = masikiniApplicationCore.masikiniNetworkCall.usDeals(0)

            try {
                usDealsCall.enqueue(object : Callback<UKDeals> {
                    override fun onResponse(call: Call<UKDeals>, response: Response<UKDeals>) {

                        swipeLayout.isRefreshing = false
                        progressBar.visibility = View.GONE
                        val ukDeals = response.body()
                        if (ukDeals != null && ukDeals.isStatus) {
                            val ukResultsList = ukDeals.results
                            Log.e("deals resp..", ukResultsList.toString())
                            // With zero results the UK request is never made.
                            if (ukResultsList!!.size > 0) {
                                // drop categories that have no deals
                                val iterator = ukResultsList.iterator()
                                while (iterator.hasNext()) {
                                    val ukResult = iterator.next()
                                    if (ukResult.dealCount == 0) {
                                        iterator.remove()
                                    }
                                }



                                Log.e("deals size", ukResultsList.size.toString())

                                // Example: counts 5, 0 and 2 leave two categories after the
                                // filter; with position starting at 0 they get positions 0 and 1,
                                // and position ends at 2 for the UK stage.
                                for (ukResult in ukResultsList) {
                                    ukDealsresultFull.add(UKDealsResult(ArrayList(ukResult.deals!!), ukResult.dealCount, ukResult.category!!, position))
                                    position++
                                }
                                dealsAdapter.notifyDataSetChanged()
                                // Chaining here puts the UK categories after the US ones in the
                                // grid.
                                fetchDealsUK()

                            }

                        }

                    }

                    override fun onFailure(call: Call<UKDeals>, t: Throwable) {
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
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }


        } else {
            // Stops the pull-to-refresh spinner that the swipe started, since no request will
            // finish to stop it.
            swipeLayout.isRefreshing = false
        }
    }

}
