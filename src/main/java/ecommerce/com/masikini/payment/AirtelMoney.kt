/*
 * Collects a phone number for an Airtel payment and passes the order amount, cart flag and mskId
 * on to PaymentUtils.sendContent. The values arrive as fragment arguments built by newInstance.
 * onCreate copies them into fields and into preferences through MasikiniApplicationCore.
 * onCreateView then shows the formatted amount and wires the checkout button. onCreate must run
 * first, because the view code reads masikiniApplicationCore and amount, which are set there.
 */
package ecommerce.com.masikini.payment

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ecommerce.com.masikini.R
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class AirtelMoney : Fragment() {
    lateinit var checkout: Button
    lateinit var amountToPay: TextView
    lateinit var phoneNumber: EditText
    lateinit var paymentUtils: PaymentUtils
    lateinit var amountToBeDisplayed: String
    internal var amount: String? = null
    internal var extras: Bundle? = null

    internal var fromCart: Boolean? = null
    internal var mskid: String? = null
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var progressDialog: ProgressDialog
    lateinit var transactionID: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        //reset pending info
        masikiniApplicationCore.savePref(Config.pendingMtn, "")

        // Without arguments, amount stays null and the amount!! calls in onCreateView throw, so
        // this fragment is meant to be built through newInstance.
        extras = arguments

        if (extras != null) {
            amount = arguments!!.getString("amount")
            // getBoolean returns false when "cart" is absent, so fromCart is never null inside
            // this block.
            fromCart = arguments!!.getBoolean("cart")    // value received is boolean
            mskid = arguments!!.getString("mskId")
            // The flag is stored as the text of the Boolean, for example "false" when the cart
            // argument was absent.
            masikiniApplicationCore.savePref("fromCart", fromCart!!.toString())
            // mskid!! throws if the "mskId" argument is missing.
            masikiniApplicationCore.savePref("mskId", mskid!!)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.airtel_money, container, false)
        (activity as AppCompatActivity).supportActionBar!!.title = "Payment Airtel"

        paymentUtils = PaymentUtils()
        amountToPay = view.findViewById(R.id.amountToPay)
        phoneNumber = view.findViewById(R.id.phoneNumber)
        checkout = view.findViewById(R.id.checkout)
        progressDialog = ProgressDialog(context)

        // formatCash gets the raw amount string, and the label then reads " <formatted> UGX".
        // fillInRate receives the same raw amount together with the label view.
        amountToBeDisplayed = masikiniApplicationCore.formatCash(amount!!)
        amountToPay.text = " $amountToBeDisplayed" + " UGX"
        paymentUtils.fillInRate(amount!!, amountToPay, masikiniApplicationCore)

        checkout.setOnClickListener{

            // Rejects empty input and anything shorter than nine characters before substring(2, 3)
            // runs below, since that call fails on input under three characters.
            if (phoneNumber.text.toString() == "" || phoneNumber.text.toString().length < 9) {
                Toast.makeText(context, "Please check your phone number or Transaction ID", Toast.LENGTH_LONG)
                    .show()
            }  else {
                // Marks a payment as pending; CompletePayment's cancel button blanks this same
                // key.
                masikiniApplicationCore.savePref(Config.pending, "true")
                //the third digit tells whether the number is an Airtel number
                val prefix = phoneNumber.text.toString().substring(2, 3)
                // For example, "0751234567" gives prefix "5" and is accepted, while "0771234567"
                // gives "7" and is refused.
                if (prefix == "5" || prefix == "0"){
                    val utils = PaymentUtils()
                    // The raw amount and the displayed label text are sent separately. fromCart is
                    // passed as nullable and stays null when the fragment had no arguments.
                    utils.sendContent(
                        amount!!,
                        amountToPay.text.toString(),
                        progressDialog,
                        phoneNumber,
                        masikiniApplicationCore,
                        context!!,
                        fromCart,
                        mskid!!,
                        activity!!)
                }  else {
                    Toast.makeText(context, "Number must be an Airtel Number", Toast.LENGTH_LONG)
                        .show()
                }
            }
        }

        return view
    }
    companion object {

        private val TAG = "AirtelMoney"

        fun newInstance(
            amount: String,
            fromCart: Boolean?,
            mskId: String
        ): AirtelMoney {
            val fragment = AirtelMoney()
            val args = Bundle()
            args.putString("amount", amount)
            // fromCart!! throws on null, so callers must pass a definite cart flag. The keys
            // written here are the ones onCreate reads.
            args.putBoolean("cart", fromCart!!)
            args.putString("mskId", mskId)
            fragment.arguments = args
            return fragment
        }
    }
}
