/*
 * Shows a waiting screen after a mobile money payment request, then lets the user confirm or retry
 * that payment. newInstance packs the payment details into the fragment arguments, and onCreate
 * reads them back using the same keys. onCreateView saves them to preferences and runs a 20-second
 * countdown on a progress bar. When the countdown ends it reveals a button that asks PaymentUtils
 * for the MTN or Airtel status. A repay button swaps this screen for the MobileMoney or
 * AirtelMoney form for the same order.
 */
package ecommerce.com.masikini.payment

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.DecimalFormat

class MtnWaitingPage : Fragment() {


    var userId: String? = null
    var paymentId: String? = null
    internal var amount: String? = null
    internal var amountInInteger: String? = null
    internal var mskId: String? = null
    lateinit var waitingText: TextView
    lateinit var loaderText: TextView
    lateinit var disclaimer: TextView
    lateinit var amountToPay: TextView
    lateinit var mCountDownTimer: CountDownTimer
    lateinit var completePayment: Button
    lateinit var repay: Button
    internal var fromCart: Boolean? = null
    internal var status: Boolean? = null
    internal var network: String? = null

    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var mProgressBar: ProgressBar
    lateinit var progressDialog: ProgressDialog
    internal var extras: Bundle? = null
    /**
     * Starts at 18 and serves as the progress bar value. Each tick lowers it by one, and onFinish
     * lowers it once more.
     */
    internal var countdown = 18

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Arguments are null only if the fragment was built without newInstance. In that case
        // every field stays null and the non-null assertions in onCreateView throw, so create this
        // screen through newInstance.
        this.extras = this.arguments
        if (this.extras != null) {
            userId = this.extras!!.getString("userId")
            // getBoolean returns false when the key is absent, so fromCart and status are never
            // null once arguments exist.
            fromCart = this.extras!!.getBoolean("cart")
            amount = this.extras!!.getString("amount")
            status = this.extras!!.getBoolean("status")
            amountInInteger = this.extras!!.getString("amountInInteger")
            mskId = this.extras!!.getString("mskId")
            network = this.extras!!.getString("network")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        var view: View = inflater.inflate(R.layout.content_mtnwaiting_page, container, false)
        (activity as AppCompatActivity).supportActionBar!!.title = "Complete Payment"

        // context!! requires the fragment to be attached, which holds during onCreateView.
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        progressDialog = ProgressDialog(context)

        //Saves the payment details for complete payment
        masikiniApplicationCore.savePref("mtn_userId", userId!!)
        // The mtn_ keys are written whatever the network is, so an Airtel payment overwrites the
        // same entries.
        masikiniApplicationCore.savePref("mtn_mskId", mskId!!)
        masikiniApplicationCore.savePref("mtn_amount", amount!!)
        masikiniApplicationCore.savePref("mtn_amountInInteger", amountInInteger!!)
        // Booleans are stored as the strings "true" or "false".
        masikiniApplicationCore.savePref("mtn_fromCart", fromCart.toString())
        masikiniApplicationCore.savePref("mtn_status", status.toString())


        waitingText = view.findViewById(R.id.waitingText) as TextView
        loaderText = view.findViewById(R.id.loaderText) as TextView
        disclaimer = view.findViewById(R.id.disclaimer) as TextView
        amountToPay = view.findViewById(R.id.amount) as TextView
        mProgressBar = view.findViewById(R.id.waitingBar) as ProgressBar
        completePayment = view.findViewById(R.id.completeMtnPayment) as Button
        repay = view.findViewById(R.id.repay) as Button

        // This only sets the starting state. The status check further down makes repay visible
        // again when status is false, for Airtel too, because it runs later.
        if (network == "airtel") {
            repay.visibility = View.GONE
        }

        mProgressBar.progress = countdown // Main Progress

        // Runs for 20000 ms in total and calls onTick about once every 1000 ms.
        mCountDownTimer = object : CountDownTimer(20000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                loaderText.setText("Wait $countdown ....")
                // Decrease the progress bar
                countdown--
                mProgressBar.progress = countdown
            }

            // completePayment becomes visible only here, so the status check cannot start before
            // the countdown has finished.
            override fun onFinish() {
                // Show the complete button once the countdown ends
                mProgressBar.visibility = View.GONE
                loaderText.visibility = View.GONE
                completePayment.visibility = View.VISIBLE
                countdown--
                mProgressBar.progress = countdown
            }
        }

        mCountDownTimer.start()


        //Display the price for the transaction
        val formatter = DecimalFormat("#,###,###")
        // For an amount of "150000" the pattern groups digits by threes, giving "Amount : UGX
        // 150,000" with the "UGX 150,000" part coloured red.
        val builder = SpannableStringBuilder()
        builder.append("Amount : ")
        // The amount is parsed with toInt, so a value like "1500.50" throws NumberFormatException.
        // The user then sees a toast and the label shows only "Amount : ".
        try {
            val formattedAmount = formatter.format(amount!!.toInt())
            val red = "UGX $formattedAmount"
            val redSpannable = SpannableString(red)
            redSpannable.setSpan(ForegroundColorSpan(Color.RED), 0, red.length, 0)
            builder.append(redSpannable)
        } catch (e: NumberFormatException) {
            masikiniApplicationCore.showToast("Number Format Error")
        }
        amountToPay.setText(builder, TextView.BufferType.SPANNABLE)


        // A false status shows the disclaimer and the repay button.
        if (!status!!) {
            disclaimer.visibility = View.VISIBLE
            repay.visibility = View.VISIBLE
        }

        //Listeners
        completePayment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only "mtn" and "airtel" are handled; any other network value makes this click do
                // nothing. The same mskId and fromCart values passed in through newInstance are
                // used here.
                if (network == "mtn") {
                    val paymentUtils = PaymentUtils()
                    paymentUtils.getMtnStatus(progressDialog, masikiniApplicationCore, context!!, mskId!!, "", fromCart!!, false)
                }
                if (network == "airtel") {
                    val paymentUtils = PaymentUtils()
                    paymentUtils.getAirtelStatus(progressDialog, masikiniApplicationCore, context!!, mskId!!, "", fromCart!!, false)
                }
            }
        })

        repay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (network == "mtn") {
                    // Replaces the content of R.id.container in the host activity. No back stack
                    // entry is added in this transaction.
                    val mobileMoney = MobileMoney.newInstance(amount!!, fromCart, mskId!!)
                    (context as FragmentActivity).supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter_right, R.anim.exit_left, R.anim.enter_left, R.anim.exit_right)
                            .replace(R.id.container, mobileMoney)
                            .commit()
                }
                if (network == "airtel") {
                    val airtelMoney = AirtelMoney.newInstance(amount!!, fromCart, mskId!!)
                    (context as FragmentActivity).supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.enter_right, R.anim.exit_left, R.anim.enter_left, R.anim.exit_right)
                            .replace(R.id.container, airtelMoney)
                            .commit()
                }
            }
        })


        return view
    }

    companion object {
        internal var TAG: String = " Waiting Page"

        fun newInstance(userId: String, mskId: String, amount: String, amountInInteger: String, fromCart: Boolean, status: Boolean, network: String): MtnWaitingPage {
            // Logs every argument except network under TAG.
            Log.e(TAG, " " + userId + " " + mskId + " " + amount + " " + amountInInteger + " " + fromCart + " " + status)
            val fragment = MtnWaitingPage()
            val args = Bundle()
            args.putString("userId", userId)
            args.putString("amount", amount)
            args.putString("network", network)
            args.putString("amountInInteger", amountInInteger)
            args.putString("mskId", mskId)
            // The key is "cart", not "fromCart", and it must match the key onCreate reads.
            args.putBoolean("cart", fromCart)
            args.putBoolean("status", status)
            fragment.arguments = args
            return fragment
        }
    }
}
