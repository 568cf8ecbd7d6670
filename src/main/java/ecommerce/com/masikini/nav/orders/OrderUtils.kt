/*
 * Fetches the signed-in user's orders, incomplete orders and a tracking image over Retrofit, and
 * drives the progress dialog, swipe-refresh spinner, empty-state image and toasts around each
 * asynchronous request. The two order methods differ only in the endpoint they call. Both send the
 * username and token read from the application core's preferences, turn the results with
 * variationArray, and hand the list to cBack. Tracking sends the given tID with the token, turns
 * the results with variationObject, and fills an expected-date text and an image view. The class
 * keeps no state of its own; each call receives the views it updates.
 */
package ecommerce.com.masikini.nav.orders

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.math.BigDecimal
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.ParseException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields, so one instance can serve any number of calls; the views a call receives stay
 * referenced by its callback until the response arrives.
 */
class OrderUtils {

    /**
     * Shows a blocking dialog, then enqueues the orders request; the result reaches the caller
     * only through cBack, later, on the callback, never as a return value.
     */
    internal fun getOrders(masikiniApplicationCore: MasikiniApplicationCore,
                           progressDialog: ProgressDialog,
                           emptyCartView: ImageView,
                           context: Context,
                           swipeRefreshLayout: SwipeRefreshLayout,
                           cBack: (list: List<Results>) -> Unit
    ) {

        // These are one-element arrays rather than local vars so the anonymous callback object
        // below can write into them.
        val itemSize = intArrayOf(0)
        val itemCost = arrayOfNulls<BigDecimal>(1)

        // The dialog is made non-cancelable before it is shown, so back-press cannot close it
        // while the request is in flight; the callbacks dismiss it.
        progressDialog.setMessage("Getting your Orders...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        // Building the call sits outside the try, so only enqueue is covered by the Connection
        // Error handler below.
        val call = masikiniApplicationCore.getMasikiniNetworkCall().get_orders(masikiniApplicationCore.getPref("username"),
                masikiniApplicationCore.getPref("token"))
        try {
            // enqueue returns at once; Retrofit on Android delivers onResponse and onFailure on
            // the main thread, which is why the callbacks touch views directly.
            call.enqueue(object : Callback<V2Response> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {

                    // Only a true status reaches the success path; false, or a missing body or
                    // status, shows the retry toast.
                    if (response.body()?.status == true) {

                        // A dismiss after the hosting window is gone can throw
                        // IllegalStateException; it is logged so the rest of the success path
                        // still runs.
                        try {
                            progressDialog.dismiss()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                        swipeRefreshLayout.isRefreshing = false

                        // A null results field, or a null from variationArray, is taken as no
                        // orders.
                        val orders = response.body()?.results?.let { masikiniApplicationCore.variationArray(it) } ?: ArrayList()

                        // An empty list goes to cBack too, so the caller's list empties, and the
                        // empty image and a toast appear.
                        if (orders.isNotEmpty()) {

                            val decimalFormat = DecimalFormat()

                            // With this flag parse returns a BigDecimal, so the casts below hold;
                            // grouping follows the default locale, e.g. "1,250.50" reads as
                            // 1250.50 in a comma-grouping locale.
                            decimalFormat.setParseBigDecimal(true)

                            // Pre-decrement walks the indices from last to first: for 3 orders j
                            // takes 2, 1, 0 and the loop stops when j reaches -1.
                            var j = orders.size

                            while (--j >= 0) {
                                try {
                                    // Each pass overwrites itemCost[0], so after the loop it holds
                                    // the cost of orders[0], or zero if that one failed to parse.
                                    itemCost[0] = decimalFormat.parse(orders[j].itemCost) as BigDecimal
                                } catch (e: NullPointerException) {
                                    e.printStackTrace()
                                    try {
                                        itemCost[0] = decimalFormat.parse("0") as BigDecimal
                                    } catch (e1: ParseException) {
                                        e1.printStackTrace()
                                    }
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                    try {
                                        itemCost[0] = decimalFormat.parse("0") as BigDecimal
                                    } catch (e1: ParseException) {
                                        e1.printStackTrace()
                                    }
                                }
                            }

                            itemSize[0] = orders.size

                            // The whole list is passed on unchanged; the parsed costs are not
                            // applied to the orders.
                            cBack(orders)

                        } else {
                            cBack(orders)
                            emptyCartView.visibility = View.VISIBLE
                            masikiniApplicationCore.showToast("No orders")
                        }

                    } else {
                        // Reached on false status, a missing body, or a non-2xx reply, whose body
                        // is null; the empty image shows with a retry message.
                        progressDialog.dismiss()
                        swipeRefreshLayout.isRefreshing = false
                        emptyCartView.visibility = View.VISIBLE
                        masikiniApplicationCore.showToast(context.getString(R.string.retry))
                    }
                }

                // Runs when no HTTP response was received, for example a network error; the outer
                // try logs any exception thrown while the views are updated.
                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        emptyCartView.visibility = View.VISIBLE
                        try {
                            progressDialog.dismiss()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                        swipeRefreshLayout.isRefreshing = false
                        masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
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

    /**
     * Same flow and view handling as getOrders, but calls get_incomplete_orders; callers can share
     * one cBack between the two.
     */
    internal fun getIncompleteOrders(masikiniApplicationCore: MasikiniApplicationCore,
                                     progressDialog: ProgressDialog,
                                     emptyCartView: ImageView,
                                     context: Context,
                                     swipeRefreshLayout: SwipeRefreshLayout,
                                     cBack: (list: List<Results>) -> Unit
    ) {

        val itemSize = intArrayOf(0)
        val itemCost = arrayOfNulls<BigDecimal>(1)

        progressDialog.setMessage("Getting your Orders...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        val call = masikiniApplicationCore.getMasikiniNetworkCall().get_incomplete_orders(masikiniApplicationCore.getPref("username"),
                masikiniApplicationCore.getPref("token"))
        try {
            call.enqueue(object : Callback<V2Response> {
                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {

                    // A missing body or status goes to the retry toast, as false does.
                    if (response.body()?.status == true) {

                        // Guarded for the same reason as in getOrders: a dismiss after the window
                        // is gone must not stop cBack from running.
                        try {
                            progressDialog.dismiss()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                        swipeRefreshLayout.isRefreshing = false

                        // As in getOrders, null results or a null from variationArray become an
                        // empty list.
                        val orders = response.body()?.results?.let { masikiniApplicationCore.variationArray(it) } ?: ArrayList()

                        if (orders.isNotEmpty()) {

                            val decimalFormat = DecimalFormat()

                            decimalFormat.setParseBigDecimal(true)

                            var j = orders.size

                            // Same backward scan as in getOrders: itemCost[0] ends with the first
                            // order's cost, or zero.
                            while (--j >= 0) {
                                try {
                                    itemCost[0] = decimalFormat.parse(orders[j].itemCost) as BigDecimal
                                } catch (e: NullPointerException) {
                                    e.printStackTrace()
                                    try {
                                        itemCost[0] = decimalFormat.parse("0") as BigDecimal
                                    } catch (e1: ParseException) {
                                        e1.printStackTrace()
                                    }
                                } catch (e: ParseException) {
                                    e.printStackTrace()
                                    try {
                                        itemCost[0] = decimalFormat.parse("0") as BigDecimal
                                    } catch (e1: ParseException) {
                                        e1.printStackTrace()
                                    }
                                }
                            }

                            itemSize[0] = orders.size

                            // The caller receives the incomplete orders as converted by
                            // variationArray.
                            cBack(orders)

                        } else {
                            // An empty result still reaches cBack, so the caller can clear its
                            // list before the empty image and toast appear.
                            cBack(orders)
                            emptyCartView.visibility = View.VISIBLE
                            masikiniApplicationCore.showToast("No orders")
                        }

                    } else {
                        progressDialog.dismiss()
                        swipeRefreshLayout.isRefreshing = false
                        emptyCartView.visibility = View.VISIBLE
                        masikiniApplicationCore.showToast(context.getString(R.string.retry))
                    }
                }

                // Same failure handling as getOrders: empty image, dialog closed, spinner stopped,
                // internet toast.
                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        emptyCartView.visibility = View.VISIBLE
                        try {
                            progressDialog.dismiss()
                        } catch (e: IllegalStateException) {
                            e.printStackTrace()
                        }
                        swipeRefreshLayout.isRefreshing = false
                        masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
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

    internal fun formatPurchase(date: String) {

        val dateFormat = DateFormat.getDateInstance(DateFormat.LONG)
    }

    /**
     * Unlike the order methods, this one has no callback; it writes straight into the passed
     * views, and expectedView and errorView may be null, in which case their updates are skipped.
     */
    internal fun getTrackingDetails(masikiniApplicationCore: MasikiniApplicationCore,
                                    progressDialog: ProgressDialog,
                                    orderprogress: ImageView,
                                    swipeRefreshLayout: SwipeRefreshLayout,
                                    tID: String,
                                    expectedView: TextView?,
                                    errorView: TextView?
    ) {

        val track = arrayOf("Processing", "Ordered", "In transit", "Pickup")

        progressDialog.setMessage("Tracking details...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        // The tracking id goes with the token only; the username is not sent here.
        val call = masikiniApplicationCore.getMasikiniNetworkCall().trackOrders(tID, masikiniApplicationCore.getPref("token"))
        try {
            call.enqueue(object : Callback<V2Response> {

                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    // The spinner and dialog are cleared before the status is checked, so they
                    // close on every response, including a false status.
                    swipeRefreshLayout.isRefreshing = false
                    progressDialog.dismiss()
                    // Logs the request line (method and URL) at error level under the tag
                    // "response ".
                    Log.e("response ", call.request().toString())
                    try {

                        // A missing body or status throws NullPointerException, caught below and
                        // only logged; a false status falls through, so neither case changes the
                        // views or shows a toast.
                        if (response.body()?.status ?: throw NullPointerException()) {

                            // A null results field throws too; variationObject's result is used
                            // through safe calls, so a null there does not throw.
                            val trackOrders = masikiniApplicationCore.variationObject(response.body()!!.results
                                    ?: throw NullPointerException())

                            // A null trackOrders or date still concatenates: the text becomes
                            // "Expected on: null".
                            expectedView?.text = ("Expected on: " + trackOrders?.expectedDeliveryDateUg)
                            // Only the exact string "none" hides the image and shows errorView;
                            // any other value, null included, goes to Picasso.
                            if (trackOrders?.track == "none") {
                                orderprogress.visibility = View.GONE
                                errorView?.visibility = View.VISIBLE

                            } else {
                                // track is loaded as an image location; fit() waits until the view
                                // is measured, centerInside scales the image within its bounds,
                                // and the placeholder shows while loading.
                                Picasso.get().load(trackOrders?.track)
                                        .placeholder(R.drawable.loadingimage).fit().centerInside().into(orderprogress)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // No empty-state image here; only the indicators are cleared and a toast is shown.
                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        progressDialog.dismiss()
                        swipeRefreshLayout.isRefreshing = false
                        // Passes the string resource id straight to showToast, where the order
                        // methods resolve the text through a Context first.
                        masikiniApplicationCore.showToast(R.string.please_check_your_internet)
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
}
