/*
 * Loads the signed-in user's cart or wishlist from the server into a RecyclerView through a
 * CartAdapter, and drives checkout and the choice of payment. getData picks the list by viewCart
 * and sets the action bar title. getShoppingCart also sums the cart into the total TextView with
 * calcTotal and wires the checkout button to checkout_user. checkout_user asks the server for the
 * amount to charge and a transaction id, then hands them to selectPaymentMethod, whose dialog
 * opens a mobile money screen, starts a card payment or pays from the wallet. Every request is
 * enqueued asynchronously and is only made while the user is logged in.
 */
package ecommerce.com.masikini.nav.cart

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ecommerce.com.masikini.R
import ecommerce.com.masikini.payment.AirtelMoney
import ecommerce.com.masikini.payment.MobileMoney
import ecommerce.com.masikini.payment.PaymentUtils
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields of its own. Each method works only on the views and core object passed in, so
 * repeated refreshes can reuse one instance.
 */
class CartUtils {
    /**
     * Adds cost times quantity for each item with a non-null itemCost and writes the sum, prefixed
     * with "UGX", into totalprice. For example, costs 2000 and 1500 with quantities 2 and 1 give
     * 5500, shown as "UGX 5,500". A null list throws at the size lookup.
     */
    internal fun calcTotal(resultsArrayList: ArrayList<Results>?, totalprice: TextView) {
        val numItemsInCart = resultsArrayList!!.size
        var totalPriceIntUpdated = 0

        for (i in 0 until numItemsInCart) {
            val itemInCart = resultsArrayList[i]
            try {
                if (itemInCart.itemCost != null) {
                    // Both values are parsed from their string form, so they must be plain
                    // integers. A value such as "2000.0" throws here, and that item is left out of
                    // the total after its stack trace is printed.
                    val variationCost = Integer.parseInt(itemInCart.itemCost.toString())
                    val variationQty = Integer.parseInt(itemInCart.itemQuantity.toString())
                    val variationTotalCost = variationCost * variationQty
                    totalPriceIntUpdated += variationTotalCost
                }
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
            }

        }
        // The pattern groups digits in threes, using the default locale's grouping separator.
        val myFormatter = DecimalFormat("#,###,###")
        var label = ""
        try {
            label = myFormatter.format(totalPriceIntUpdated)

        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
            label = "No price"
        }

        totalprice.text = "UGX $label"
    }

    /**
     * Both branches cast the fragment's activity to AppCompatActivity and require a support action
     * bar, otherwise they throw. The two loaders take their arguments in different orders, so
     * check each call against its signature.
     */
    internal fun getData(checkout_layout: LinearLayout,
                         cartFrag: CartFrag,
                         masikiniCore: MasikiniApplicationCore,
                         progressDialog: ProgressBar,
                         recycler: RecyclerView,
                         emptyCartView: RelativeLayout,
                         totalprice: TextView,
                         viewCart: Boolean,
                         checkout: Button,
                         swipeRefreshLayout: SwipeRefreshLayout) {
        if (viewCart) {
            (cartFrag.activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.cart)
            getShoppingCart(masikiniCore, progressDialog, recycler, emptyCartView, totalprice, cartFrag, viewCart, checkout, swipeRefreshLayout, checkout_layout)
        } else {
            (cartFrag.activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.wishlist)

            getWishlist(masikiniCore, progressDialog, recycler, emptyCartView, viewCart, cartFrag, swipeRefreshLayout, totalprice, checkout_layout)
        }
    }

    /**
     * Does nothing when the user is not logged in. Otherwise it shows the progress bar and posts a
     * checkout for userId with the stored token.
     */
    fun checkout_user(userId: String, masikiniCore: MasikiniApplicationCore, progressDialog: ProgressBar, context: Context) {
        if (masikiniCore.isUserLoggedIn) {
            progressDialog.visibility = View.VISIBLE

            val checkout = masikiniCore.masikiniNetworkCall.checkout_user(userId, masikiniCore.getPref("token"))

            try {
                checkout.enqueue(object : Callback<V2Response> {

                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        progressDialog.visibility = View.GONE
                        // The server's cartTotal becomes the amount to charge, and tId becomes the
                        // transaction id for payment. When status is false or the body is missing,
                        // only the progress bar is hidden.
                        if (response.body()?.status == true) {

                            // The results are turned into a variation object. A null variation or
                            // tId, or a cartTotal that is not an integer, throws inside the
                            // callback.
                            val variation = masikiniCore.variationObject(response.body()!!.results!!)
                            val cartTotal = Integer.parseInt(variation!!.cartTotal.toString())
                            Log.e( TAG, cartTotal.toString() + " " + variation!!.gettId())
                            // Passes true for fromCart so the payment screens know this purchase
                            // came from the cart.
                            selectPaymentMethod(masikiniCore, context, cartTotal, true, variation!!.gettId()!!)

                        }
                    }

                    // On a network failure the progress bar is hidden and the internet-check
                    // message is shown.
                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        t.printStackTrace()
                        progressDialog.visibility = View.GONE
                        val string = context.getString(R.string.please_check_your_internet)
                        masikiniCore.showToast(string)
                    }
                })
            } catch (e: Exception) {
                // Catches errors raised while enqueueing, not errors raised later in the
                // callbacks.
                e.printStackTrace()
                masikiniCore.showToast("Connection Error")
            }

        }

    }

    /**
     * Builds a single-choice dialog with four options. The click handler matches on the label
     * text, so each string added to the adapter must equal its branch in the when block exactly.
     * mskId is the transaction id handed on to every payment path.
     */
    fun selectPaymentMethod(masikiniCore: MasikiniApplicationCore,
                            context: Context,
                            totalPriceInt: Int, fromCart: Boolean,
                            mskId: String) {
        val builder = AlertDialog.Builder(context)
        builder.setIcon(R.drawable.launch_icon)
        builder.setTitle("Select Payment Method")
        val adapter = ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice)
        adapter.add("Mtn Mobile Money")
        adapter.add("Airtel Money")
        adapter.add("Use Visa card")
        adapter.add("Use Wallet")
        builder.setNegativeButton("cancel") { dialog, which -> dialog.dismiss() }
        builder.setAdapter(adapter) { dialog, which ->
            when (adapter.getItem(which).toString()) {
                "Mtn Mobile Money" -> {
                    // The amount is passed as a string. The fragment replaces R.id.container and
                    // goes on the back stack, so context must be a FragmentActivity that hosts
                    // that container.
                    val mobileMoney = MobileMoney.newInstance(totalPriceInt.toString(), fromCart, mskId)
                    val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    ft.replace(R.id.container, mobileMoney).addToBackStack("main").commit()
                    Log.e(TAG, "total price int$totalPriceInt")
                }
                "Airtel Money" -> {
                    val airtelMoney = AirtelMoney.newInstance(totalPriceInt.toString(), fromCart, mskId)
                    val ft = (context as FragmentActivity).supportFragmentManager.beginTransaction()
                    ft.replace(R.id.container, airtelMoney).addToBackStack("main").commit()
                }
                "Use Visa card" -> {
                    // The card path passes the stored username along with the transaction id and
                    // the amount as a string.
                    val utils = PaymentUtils()
                    utils.visaPay(masikiniCore, context, mskId, masikiniCore.getPref("username"), totalPriceInt.toString(), fromCart)
                }
                "Use Wallet" -> {
                    // Takes a progress dialog from the core before calling walletPay, with the
                    // username, transaction id, integer amount and token read from masikiniCore's
                    // preferences.
                    val dialog = masikiniCore!!.getProgressDialog()
                    Log.e(TAG, "user " + masikiniCore!!.getPref("username"))
                    Log.e(TAG, "tid $mskId")
                    Log.e(TAG, "amount $totalPriceInt")
                    val call = MasikiniApplicationCore().masikiniNetworkCall.walletPay(masikiniCore!!.getPref("username"), mskId, totalPriceInt, masikiniCore!!.getPref("token"))
                    call.enqueue(object : Callback<V2Response> {
                        override fun onResponse(call: Call<V2Response>?, response: Response<V2Response>?) {
                            Log.e(TAG, "Wallet pay response " + response?.body()?.message)
                            dialog.hide()
                            val message = response?.body()?.message
                            // Only the exact message "Payment successful" leads to the thank-you
                            // screen. The toast shows the server's message in every case, or the
                            // retry string when the message is null.
                            if (message == "Payment successful") {
                                val utils = PaymentUtils()
                                utils.goToThankYou(fromCart, context)
                            }
                            masikiniCore.showToast(message ?: context.getString(R.string.retry))
                        }

                        // A failed wallet request hides the dialog and shows the throwable's text
                        // as a toast.
                        override fun onFailure(call: Call<V2Response>?, t: Throwable?) {
                            Log.e(TAG, "Wallet fail $t")
                            dialog.hide()
                            masikiniCore.showToast(t.toString())
                        }
                    })
                }
            }
        }

        // Showing the built dialog is left to masikiniCore.buildDialogButton.
        masikiniCore.buildDialogButton(context, builder)
    }

    /**
     * Looks up the wishlist by the stored email, while the cart is looked up by username. Any
     * response hides the progress bar and stops the swipe refresh before the body is read.
     */
    fun getWishlist(masikiniCore: MasikiniApplicationCore, progressDialog: ProgressBar, recycler: RecyclerView, emptyCartView: RelativeLayout, viewCart: Boolean, cartFrag: CartFrag, swipeRefreshLayout: SwipeRefreshLayout, totalprice: TextView, checkout_layout: LinearLayout) {
        if (masikiniCore.isUserLoggedIn) {
            val wishlistRequest = masikiniCore.masikiniNetworkCall.get_wishlist(masikiniCore.getPref(MasikiniApplicationCore.KEY_EMAIL), masikiniCore.getPref("token"))
            progressDialog.visibility = View.VISIBLE
            try {
                wishlistRequest.enqueue(object : Callback<V2Response> {

                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        progressDialog.visibility = View.GONE
                        swipeRefreshLayout.isRefreshing = false

                        try {
                            // The body, status and results are forced to be non-null. A null in
                            // any of them ends in the NullPointerException catch below, which
                            // shows a toast instead of crashing.
                            if (response.body()!!.status!!) {
                                val results = response.body()!!.results!!
                                val resultsArrayList = masikiniCore.variationArray(results)
                                // The count is set before the menu is invalidated so the redrawn
                                // menu picks it up. If the fragment has no activity, the
                                // NullPointerException is only printed.
                                Config.wishCount = resultsArrayList!!.size
                                try {
                                    cartFrag.activity!!.invalidateOptionsMenu()
                                } catch (e: NullPointerException) {

                                    e.printStackTrace()
                                }

                                // An empty list shows the empty view, but the adapter is still
                                // set, so any old rows are replaced.
                                if (resultsArrayList.size == 0) {
                                    emptyCartView.visibility = View.VISIBLE
                                }

                                // context!! and activity!! throw when the fragment is detached,
                                // which the outer NullPointerException catch turns into a toast.
                                val adapter = CartAdapter(resultsArrayList, cartFrag.context!!, viewCart, masikiniCore, cartFrag.activity!!, totalprice, emptyCartView, checkout_layout)
                                recycler.adapter = adapter

                            } else {
                                // When status is false, the empty view is shown and the recycler
                                // keeps whatever adapter it already had.
                                progressDialog.visibility = View.GONE
                                emptyCartView.visibility = View.VISIBLE
                            }
                        } catch (e: NullPointerException) {
                            masikiniCore.showToast("Something went wrong. Pleaase try again")

                        }

                    }

                    override fun onFailure(call: Call<V2Response>, t: Throwable) {

                        // The callback body is wrapped so that an error while touching the views
                        // is only printed.
                        try {


                            progressDialog.visibility = View.GONE
                            swipeRefreshLayout.isRefreshing = false
                            t.printStackTrace()
                            masikiniCore.showToast(R.string.please_check_your_internet)


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                masikiniCore.showToast("Connection Error")
            }

        }
    }

    /**
     * Fetches the cart by username. The checkout button is enabled only once a response reports a
     * true status.
     */
    fun getShoppingCart(masikiniCore: MasikiniApplicationCore, progressDialog: ProgressBar, recycler: RecyclerView, emptyCartView: RelativeLayout, totalprice: TextView, cartFrag: CartFrag, viewCart: Boolean, checkout: Button, swipeRefreshLayout: SwipeRefreshLayout,
                        checkout_layout: LinearLayout) {
        if (masikiniCore.isUserLoggedIn) {
            val cart_request = masikiniCore.masikiniNetworkCall.get_cart(masikiniCore.getPref("username"), masikiniCore.getPref("token"))
            progressDialog.visibility = View.VISIBLE
            try {
                cart_request.enqueue(object : Callback<V2Response> {

                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {

                        try {
                            progressDialog.visibility = View.GONE
                        } catch (e: NullPointerException) {
                            Log.e( TAG, "" + e)
                        }

                        swipeRefreshLayout.isRefreshing = false

                        // The safe call sends a missing body or a false status to the else branch,
                        // which shows the empty view instead of throwing.
                        if (response.body()?.status == true) {

                            checkout.isEnabled = true

                            val results = response.body()!!.results!!
                            val resultsArrayList = masikiniCore.variationArray(results)
                            val df = DecimalFormat()
                            df.setParseBigDecimal(true)
                            // The cart count is updated before invalidating the options menu so
                            // the redrawn menu shows it.
                            Config.cartCount = resultsArrayList!!.size
                            try {
                                cartFrag.activity!!.invalidateOptionsMenu()
                            } catch (e: NullPointerException) {

                                e.printStackTrace()
                            }

                            // Neither view is hidden again in the other case, so a view made
                            // visible by an earlier load stays visible.
                            if (resultsArrayList.size == 0) {
                                emptyCartView.visibility = View.VISIBLE
                            } else {
                                checkout_layout.visibility = View.VISIBLE
                            }
                            // Runs before the adapter is attached, so the total text matches the
                            // list just fetched. CartAdapter also receives totalprice and both
                            // layouts.
                            calcTotal(resultsArrayList, totalprice)
                            val adapter = CartAdapter(resultsArrayList, cartFrag.context, viewCart, masikiniCore, cartFrag.activity, totalprice, emptyCartView, checkout_layout)
                            recycler.adapter = adapter
                            // The listener is replaced on every successful load and reads the
                            // username when clicked, not when attached.
                            checkout.setOnClickListener { v ->
                                val userId = masikiniCore.getPref("username")
                                checkout_user(userId, masikiniCore, progressDialog, cartFrag.context!!)
                            }
                        } else {
                            progressDialog.visibility = View.GONE
                            emptyCartView.visibility = View.VISIBLE
                        }


                    }

                    // A failed cart request hides the progress bar, stops the refresh and shows
                    // the internet-check message.
                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        try {


                            progressDialog.visibility = View.GONE
                            swipeRefreshLayout.isRefreshing = false
                            t.printStackTrace()
                            masikiniCore.showToast(R.string.please_check_your_internet)



                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                masikiniCore.showToast("Connection Error")
            }

        }
    }

    companion object {
        /**
         * Every Log.e call in this class uses this tag.
         */
        var TAG = "CartUtils"
    }
}
