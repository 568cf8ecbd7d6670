/*
 * Starts Airtel and MTN mobile-money payments, shows the fee and the minimum balance for an
 * amount, checks a payment's outcome with the server, and moves the fragment container on to a
 * waiting page or a thank-you page. Each network method shows a non-cancelable progress dialog,
 * enqueues a Retrofit call built with the token saved in preferences, and dismisses the dialog in
 * whichever callback arrives. A start call (sendContent or makeMTNPayment) hands the user, mskId,
 * amounts, returned status and network name to MtnWaitingPage. The status checks then either clear
 * saved pending-payment preferences and finish, or show the server's message. Every navigation
 * casts the given context to FragmentActivity, so callers must pass an activity.
 */
package ecommerce.com.masikini.payment

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.DecimalFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no state besides the log tag, so one instance can serve any caller; every method takes its
 * views, dialog and core object as parameters.
 */
class PaymentUtils {
    /**
     * Log tag used by checkOrderStatus, getAirtelStatus and visaPay.
     */
    private val TAG = "Payment Utils"

    /**
     * Starts an Airtel payment: the typed number is normalised and the request is sent with the
     * saved username and token. On any HTTP reply, the waiting page is shown with the returned
     * status. amountInInteger is never sent to the server; it is only forwarded to MtnWaitingPage
     * together with the "airtel" network name.
     */
    internal fun sendContent(
        amount: String,
        amountInInteger: String,
        progressDialog: ProgressDialog,
        phoneNumber: EditText,
        masikiniApplicationCore: MasikiniApplicationCore,
        context: Context,
        fromCart: Boolean?,
        mskId: String,
        activity: FragmentActivity
    ) {
        // Handler() binds to the calling thread's looper, so this method must run on a thread that
        // has one, such as the main thread; the delayed navigation below runs there.
        val handler = Handler()
        progressDialog.setMessage("Making payment...")
        // Non-cancelable so the user cannot close it while the request is in flight; only the
        // callbacks below dismiss it.
        progressDialog.setCancelable(false)
        progressDialog.show()

        val user = masikiniApplicationCore.getPref("username")

        // swap a leading 0 for the 256 country code
        val sphone = phoneNumber.text.toString().replaceFirst("^0".toRegex(), "256")
        val token = masikiniApplicationCore.getPref("token")

        // sphone replaces a leading "0" in the typed number, so "0772123456" is sent as
        // "256772123456" and "+256701234567" as typed.
        val call = masikiniApplicationCore.masikiniNetworkCall.make_airtel_payment(user, mskId, amount, sphone, token)

        Log.e("airtel pay:", " amount $amount userId $user phone $sphone mskId $mskId")
        try {
            // enqueue runs the request asynchronously. onResponse fires for any HTTP reply,
            // including error codes, and for those Retrofit leaves body() null.
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    // The dialog stays up for 2000 ms after the reply before the waiting page
                    // replaces the container.
                    handler.postDelayed({
                        progressDialog.dismiss()
                        try {
                            // A null body, a null status or a null fromCart makes a !! throw; the
                            // catch below swallows it, so the dialog closes but the page does not
                            // change.
                            val status = response.body()!!.status!!
                            val mtnWaitingPage =
                                MtnWaitingPage.newInstance(user, mskId, amount, amountInInteger, fromCart!!, status, "airtel")
                            (context as FragmentActivity)
                                .supportFragmentManager
                                .beginTransaction()
                                .setCustomAnimations(
                                    R.anim.enter_right,
                                    R.anim.exit_left,
                                    R.anim.enter_left,
                                    R.anim.exit_right
                                )
                                .replace(R.id.container, mtnWaitingPage)
                                .commit()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 2000)

                }

                // Runs when no HTTP reply is obtained, for example on a network error; here the
                // dialog is dismissed at once, without the 2 s delay used on success.
                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        progressDialog.dismiss()
                        masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e1: Exception) {
            // enqueue itself can throw synchronously, for example IllegalStateException when this
            // Call was already executed.
            e1.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }
    }

    /**
     * Writes a styled notice into amountEnteredShow: the Airtel fee for the amount in red, then
     * the amount plus fee in red as the minimum balance needed. amount must be a plain base-10
     * integer string within Int range, or parseInt throws NumberFormatException to the caller.
     * Unlike fillInMtnRate, the total is not handed back.
     */
    internal fun fillInRate(amount: String, amountEnteredShow: TextView, masikiniCore: MasikiniApplicationCore) {


        // Starting value that is kept only for amounts above 2,000,000, which match none of the
        // bands below.
        var fees = 40000
        val amountInInt = Integer.parseInt(amount)
        // Groups digits in thousands with no decimals, e.g. 1234567 formats as 1,234,567.
        val df = DecimalFormat("#,###,###")

        // Bands are inclusive and contiguous, so each integer picks exactly one fee. Zero and
        // negative amounts fall in this first band and get 190. For example, 2500 gives 190 and
        // 2501 gives 330.
        if (amountInInt <= 2500) {
            // 0 to 2500
            fees = 190
        } else if (2501 <= amountInInt && 5000 >= amountInInt) {
            // 2501 to 5000
            fees = 330
        } else if (5001 <= amountInInt && 15000 >= amountInInt) {
            // 5001 to 15000
            fees = 1000
        } else if (15001 <= amountInInt && 30000 >= amountInInt) {
            // 15001 to 30000
            fees = 1600
        } else if (30001 <= amountInInt && 45000 >= amountInInt) {
            //30001 to 45000
            fees = 2000
        } else if (45001 <= amountInInt && 60000 >= amountInInt) {
            // 45001 to 60000
            fees = 2650
        } else if (60001 <= amountInInt && 125000 >= amountInInt) {
            // 60001 to 125000
            fees = 3500
        } else if (125001 <= amountInInt && 250000 >= amountInInt) {
            // 125001 to 250000
            fees = 3950
        } else if (250001 <= amountInInt && 500000 >= amountInInt) {
            // 250001 to 500000
            fees = 5050
        } else if (500001 <= amountInInt && 1000000 >= amountInInt) {
            // 500001 to 1000000
            fees = 10700
        } else if (1000001 <= amountInInt && 2000000 >= amountInInt) {
            // 1000001 to 2000000
            fees = 20500
        }
        Log.e("Amountinint ", "" + amountInInt)
        var formattedText: String
        var spannableText: SpannableString
        // Example: amount "20000" lands in the 15001 to 30000 band, so fees is 1600 and total is
        // 21600, and the text reads "UGX 1,600" then "UGX 21,600".
        val total = amountInInt + fees
        val stb = SpannableStringBuilder()
        stb.append("Airtel transaction fees : ")
        formattedText = "UGX " + df.format(fees)

        spannableText = SpannableString(formattedText)
        // The red span covers only the formatted amount, from 0 to its length, so the label text
        // appended around it keeps the default colour.
        spannableText.setSpan(ForegroundColorSpan(Color.RED), 0, formattedText.length, 0)
        stb.append(spannableText)
        stb.append("\nSo please ensure your account has atleast \n")
        try {
            formattedText = "UGX " + df.format(total)

            spannableText = SpannableString(formattedText)
            spannableText.setSpan(ForegroundColorSpan(Color.RED), 0, formattedText.length, 0)
            stb.append(spannableText)
            stb.append(" before initiation")
            // BufferType.SPANNABLE keeps the colour spans when the text is set.
            amountEnteredShow.setText(stb, TextView.BufferType.SPANNABLE)
        } catch (e: NumberFormatException) {
            masikiniCore.showToast("Error processing amount")
        }
    }

    /**
     * Asks the server for an Airtel order's status by mskId and shows the returned message in the
     * message view for either status. Only when status is true and the parsed variation's
     * returnedMessage equals "msk-6" does it replace the container with the thank-you page. It
     * builds its own progress dialog from context instead of taking one.
     */
    internal fun checkOrderStatus(
        masikiniApplicationCore: MasikiniApplicationCore,
        context: Context,
        message: TextView,
        refresh: Button,
        fromCart: Boolean,
        mskId: String
    ) {
        val progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Verifying payment...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        val token = masikiniApplicationCore.getPref("token")
        val call = masikiniApplicationCore.masikiniNetworkCall.airtel_order_status(mskId, token)
        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    progressDialog.dismiss()
                    try {
                        // A null body, results, status or variation throws NullPointerException,
                        // which the catch below swallows; if that happens before the message is
                        // set, the view is left unchanged.
                        val results = response.body()!!.results!!
                        val variation = masikiniApplicationCore.variationObject(results)
                        val messages = response.body()!!.message
                        val status = response.body()!!.status!!
                        if (status) {
                            message.text = messages
                            if (variation!!.returnedMessage == "msk-6") {
                                //go to thankyou screen
                                val thankyou = Thankyou.newInstance(fromCart)
                                (context as FragmentActivity)
                                    .supportFragmentManager
                                    .beginTransaction()
                                    .setCustomAnimations(
                                        R.anim.enter_right,
                                        R.anim.exit_left,
                                        R.anim.enter_left,
                                        R.anim.exit_right
                                    )
                                    .replace(R.id.container, thankyou)
                                    .commit()
                            }
                        } else {
                            message.text = messages
                        }

                        Log.e(TAG, " transaction response $messages msk : ${variation!!.returnedMessage}")
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        progressDialog.dismiss()
                        masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }
    }

    /**
     * MTN counterpart of sendContent: the phone number is sent exactly as given, with no
     * country-code rewrite, and userId comes from the caller rather than from preferences. On any
     * reply, the waiting page is opened after 2000 ms with the status and the "mtn" network name.
     */
    internal fun makeMTNPayment(
        progressDialog: ProgressDialog,
        phoneNumber: String,
        masikiniApplicationCore: MasikiniApplicationCore,
        amountInInteger: String,
        amount: String,
        userId: String,
        context: Context,
        fromCart: Boolean,
        mskId: String
    ) {
        progressDialog.setMessage("Sending payment request...")
        progressDialog.setCancelable(false)
        progressDialog.show()
        val token = masikiniApplicationCore.getPref("token")
        val call = masikiniApplicationCore.masikiniNetworkCall.make_mtn_payment(amount, userId, phoneNumber, mskId, token)
        Log.e("mtn payment call", "$amount $userId $phoneNumber $mskId")
        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    // This Handler is created inside the callback, so it binds to the thread that
                    // Retrofit delivers callbacks on, which on Android is the main thread.
                    Handler().postDelayed({
                        progressDialog.dismiss()
                        try {
                            val status = response.body()!!.status!!
                            val mtnWaitingPage =
                                MtnWaitingPage.newInstance(userId, mskId, amount, amountInInteger, fromCart, status, "mtn")
                            (context as FragmentActivity)
                                .supportFragmentManager
                                .beginTransaction()
                                .setCustomAnimations(
                                    R.anim.enter_right,
                                    R.anim.exit_left,
                                    R.anim.enter_left,
                                    R.anim.exit_right
                                )
                                .replace(R.id.container, mtnWaitingPage)
                                .commit()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }, 2000)
                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        progressDialog.dismiss()
                        t.printStackTrace()
                        // This showToast overload takes a string resource id instead of a resolved
                        // string.
                        masikiniApplicationCore.showToast(R.string.please_check_your_internet)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e1: Exception) {
            e1.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }
    }

    /**
     * Uses the same fee bands as fillInRate, but also hands the total back through the one-element
     * array: after the call, amountInInteger[0] holds the amount plus fee, e.g. "5000" becomes
     * 5330 (fee 330). The array needs at least one element, and amount must parse as an Int.
     */
    internal fun fillInMtnRate(amount: String, warningPrice: TextView, amountInInteger: IntArray) {

        var fees = 40000
        amountInInteger[0] = Integer.parseInt(amount)
        val df = DecimalFormat("#,###,###")
        if (amountInInteger[0] <= 2500) {
            // 0 to 2500
            fees = 190
        } else if (2501 <= amountInInteger[0] && 5000 >= amountInInteger[0]) {
            // 2501 to 5000
            fees = 330
        } else if (5001 <= amountInInteger[0] && 15000 >= amountInInteger[0]) {
            // 5001 to 15000
            fees = 1000
        } else if (15001 <= amountInInteger[0] && 30000 >= amountInInteger[0]) {
            // 15001 to 30000
            fees = 1600
        } else if (30001 <= amountInInteger[0] && 45000 >= amountInInteger[0]) {
            //30001 to 45000
            fees = 2000
        } else if (45001 <= amountInInteger[0] && 60000 >= amountInInteger[0]) {
            // 45001 to 60000
            fees = 2650
        } else if (60001 <= amountInInteger[0] && 125000 >= amountInInteger[0]) {
            // 60001 to 125000
            fees = 3500
        } else if (125001 <= amountInInteger[0] && 250000 >= amountInInteger[0]) {
            // 125001 to 250000
            fees = 3950
        } else if (250001 <= amountInInteger[0] && 500000 >= amountInInteger[0]) {
            // 250001 to 500000
            fees = 5050
        } else if (500001 <= amountInInteger[0] && 1000000 >= amountInInteger[0]) {
            // 500001 to 1000000
            fees = 10700
        } else if (1000001 <= amountInInteger[0] && 2000000 >= amountInInteger[0]) {
            // 1000001 to 2000000
            fees = 20500
        }


        // From here on, the slot holds the total, not the entered amount, and the second red
        // figure below formats that total.
        amountInInteger[0] += fees
        var formattedText: String
        var spannableText: SpannableString
        val stb = SpannableStringBuilder()
        stb.append("MTN transaction fees : ")
        formattedText = "UGX " + df.format(fees)

        spannableText = SpannableString(formattedText)
        spannableText.setSpan(ForegroundColorSpan(Color.RED), 0, formattedText.length, 0)
        stb.append(spannableText)
        stb.append("\nso please make sure that you have atleast ")
        formattedText = "UGX " + df.format(amountInInteger[0])
        spannableText = SpannableString(formattedText)
        spannableText.setSpan(ForegroundColorSpan(Color.RED), 0, formattedText.length, 0)
        stb.append(spannableText)
        stb.append(" on your mobile money account before initiating any transaction.")
        warningPrice.setText(stb, TextView.BufferType.SPANNABLE)
    }

    /**
     * Checks one Airtel payment by paymentId and finishes the flow. wallet picks the endpoint:
     * airtel_order_status when true (the default), otherwise pegairtel_order_status. waitingText
     * separately picks what happens on success: "wallet" clears the pending wallet prefs and pops
     * back past the "wallet" back-stack entry, while anything else clears Config.pending and shows
     * the thank-you page. A false status shows the server message through checkInternetDialog.
     */
    internal fun getAirtelStatus(
        progressDialog: ProgressDialog,
        masikiniApplicationCore: MasikiniApplicationCore,
        context: Context,
        paymentId: String,
        waitingText: String,
        fromCart: Boolean,
        wallet: Boolean = true
    ) {
        progressDialog.setMessage("Completing payment...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        val call: Call<V2Response>
        if (wallet) {
            Log.e(TAG, "wallet ")
            call =
                masikiniApplicationCore.masikiniNetworkCall.airtel_order_status(paymentId, masikiniApplicationCore.getPref("token"))
        } else {
            Log.e(TAG, "not wallet")
            call =
                masikiniApplicationCore.masikiniNetworkCall.pegairtel_order_status(paymentId, masikiniApplicationCore.getPref("token"))
        }
        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    // Safe calls keep this log line from throwing on a null body; the !! checks
                    // below are the ones that can fail.
                    val statusText = "$paymentId ${response.body()?.status} " + response.body()?.message
                    Log.e("status resp", statusText + call.request().url())
                    // Dismissed before the try, so the dialog closes on every reply even if the
                    // handling below throws.
                    progressDialog.dismiss()

                    try {

                        if (response.body()!!.status!!) {
                            if (waitingText == "wallet") {

                                // check if auto wallet
                                masikiniApplicationCore.savePref("wallet_pending", "")
                                // Each of these prefs is overwritten with an empty string rather
                                // than removed.
                                masikiniApplicationCore.savePref("network", "")
                                // The "wallet" entry itself is popped along with everything above it.
                                masikiniApplicationCore.savePref("tID", "")
                                (context as FragmentActivity).supportFragmentManager.popBackStack("wallet", FragmentManager.POP_BACK_STACK_INCLUSIVE)

                            } else {
                                // Config.pending is the key cleared for Airtel; getMtnStatus
                                // clears Config.pendingMtn instead.
                                masikiniApplicationCore.savePref(Config.pending, "")
                                masikiniApplicationCore.showToast("Completing...")
                                goToThankYou(fromCart, context)
                            }

                        } else {
                            // failed dialog
                            val message = response.body()!!.message!!
                            // A null body, status or message throws before this call, the catch
                            // below swallows it, and no dialog appears.
                            masikiniApplicationCore.checkInternetDialog(message)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        progressDialog.dismiss()
                        masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }

    }

    /**
     * MTN twin of getAirtelStatus with the same flow. wallet chooses get_mtn_status (the default)
     * or get_peg_mtn_status. On success, waitingText "wallet" clears the wallet prefs and pops
     * back to the wallet entry, while other values clear Config.pendingMtn and open the thank-you
     * page.
     */
    internal fun getMtnStatus(
        progressDialog: ProgressDialog,
        masikiniApplicationCore: MasikiniApplicationCore,
        context: Context,
        paymentId: String,
        waitingText: String,
        fromCart: Boolean,
        wallet: Boolean = true
    ) {
        progressDialog.setMessage("Completing payment...")
        progressDialog.setCancelable(false)
        progressDialog.show()

        // Both endpoints take the same paymentId and the token read at call time.
        val call: Call<V2Response> = if (wallet) {
            masikiniApplicationCore.masikiniNetworkCall.get_mtn_status(
                paymentId,
                masikiniApplicationCore.getPref("token")
            )

        } else {
            masikiniApplicationCore.masikiniNetworkCall.get_peg_mtn_status(
                paymentId,
                masikiniApplicationCore.getPref("token")
            )
        }

        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    val statusText = "$paymentId ${response.body()?.status} " + response.body()?.message
                    Log.e("status resp", statusText + call.request().url())
                    // Dismissed before any parsing, so a malformed reply still closes the dialog.
                    progressDialog.dismiss()

                    try {

                        if (response.body()!!.status!!) {

                            // check if auto wallet
                            if (waitingText == "wallet") {
                                masikiniApplicationCore.savePref("wallet_pending", "")
                                masikiniApplicationCore.savePref("network", "")
                                masikiniApplicationCore.savePref("tID", "")
                                (context as FragmentActivity).supportFragmentManager.popBackStack("wallet", FragmentManager.POP_BACK_STACK_INCLUSIVE)

                            } else {
                                //go to thank you
                                masikiniApplicationCore.savePref(Config.pendingMtn, "")
                                masikiniApplicationCore.showToast("Completing...")
                                goToThankYou(fromCart, context)

                            }
                        } else {
                            // failed dialog
                            val message = response.body()!!.message!!
                            masikiniApplicationCore.checkInternetDialog(message)

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        progressDialog.dismiss()
                        masikiniApplicationCore.showToast(context.getString(R.string.please_check_your_internet))
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniApplicationCore.showToast("Connection Error")
        }


    }

    /**
     * Replaces whatever is in R.id.container with a new Thankyou fragment for fromCart. context
     * must be a FragmentActivity, or the cast throws ClassCastException. commit() schedules the
     * swap to run after the current work on the main thread rather than immediately.
     */
    fun goToThankYou(fromCart: Boolean, context: Context) {
        val thankyou = Thankyou.newInstance(fromCart)
        (context as FragmentActivity)
            .supportFragmentManager
            .beginTransaction()
            .setCustomAnimations(
                R.anim.enter_right,
                R.anim.exit_left,
                R.anim.enter_left,
                R.anim.exit_right
            )
            .replace(R.id.container, thankyou)
            .commit()
    }

    /**
     * Builds a card-payment URL carrying the transaction id, user id, amount, the first entry of
     * userDetails as names and the saved token. It then opens that URL in the in-app web view
     * titled "VISA Payment" and passes fromCart along.
     */
    fun visaPay(masikiniCore: MasikiniApplicationCore, context: Context, tId: String, userId: String, amount: String, fromCart: Boolean) {
        // userDetails must have at least one element, or the index throws.
        val names = masikiniCore.userDetails[0]
        val url =
            "https://payments.example/api/visa/visa.php?transaction_uuid=$tId&userId=$userId&amount=$amount&names=$names&token=" + masikiniCore.getPref(
                "token"
            )
        // the session token is left out of the log
        Log.e(TAG, "sent url : ${url.substringBefore("&token=")}\nnames : $names\nuserid : $userId\namount : $amount")
        masikiniCore.loadInAppWebViewVisa(url, "VISA Payment", context, fromCart)

    }

}
