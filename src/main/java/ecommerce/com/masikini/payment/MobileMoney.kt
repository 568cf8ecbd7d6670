/*
 * Collects a phone number and starts an MTN mobile money payment for an amount handed in through
 * fragment arguments. newInstance packs the amount, cart flag and mskId into a Bundle. onCreate
 * sets the pending-payment preferences and unpacks that Bundle into fields. onCreateView builds
 * the view and has PaymentUtils fill the rate text and the integer amount. The button handler
 * checks the number's length and third digit before passing everything to
 * PaymentUtils.makeMTNPayment.
 */
package ecommerce.com.masikini.payment

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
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

class MobileMoney : Fragment() {

    /**
     * These three stay null unless onCreate finds arguments; the click handler later forces them
     * non-null.
     */
    internal var amount: String? = null
    internal var mskId: String? = null
    internal var fromCart: Boolean? = null

    lateinit var warningPrice: TextView
    lateinit var progressDialog: ProgressDialog

    lateinit var makeMtnPayment: Button
    /**
     * Index 0 holds the amount as filled by fillInMtnRate and is sent to makeMTNPayment as a
     * string.
     */
    lateinit var amountInInteger: IntArray

    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var phoneNumberField: EditText
    lateinit var myNumber: String
    lateinit var userId: String

    internal var extras: Bundle? = null

    companion object {

        private const val TAG = "Mtn Pay"

        /**
         * The keys "amount", "cart" and "mskId" must match those read in onCreate; a null cart
         * throws here because of the !! before anything is stored.
         */
        fun newInstance(amount: String, cart: Boolean?, mskId: String): MobileMoney {
            val fragment = MobileMoney()
            //set Fragmentclass Arguments
            val bundle = Bundle()
            bundle.putString("amount", amount)
            bundle.putBoolean("cart", cart!!)
            bundle.putString("mskId", mskId)

            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each creation clears Config.pending and sets Config.pendingMtn to "true" before the
        // arguments are read.
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        masikiniApplicationCore.savePref(Config.pending,"")
        masikiniApplicationCore.savePref(Config.pendingMtn,"true")
        extras = arguments
        if (extras != null) {
            // get data via the key
            fromCart = extras!!.getBoolean("cart")
            amount = extras!!.getString("amount")
            mskId = extras!!.getString("mskId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.mobile_money, container, false)
        (activity as AppCompatActivity).supportActionBar!!.title = "Payment MTN"

        // The core is built again here, so onCreateView uses its own instance rather than the one
        // from onCreate.
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        progressDialog = ProgressDialog(context)
        makeMtnPayment = rootView.findViewById(R.id.makeMtnPayment) as Button
        phoneNumberField = rootView.findViewById(R.id.phoneNumber) as EditText
        warningPrice = rootView.findViewById(R.id.warningPrice) as TextView

        // The user id for the payment comes from the stored "username" preference.
        userId = masikiniApplicationCore.getPref("username")
        // A one-element array is passed to fillInMtnRate to be written into; if amount is null it is
        // never passed and index 0 stays 0.
        amountInInteger = IntArray(1)
        amount?.let {

            Log.e("amount", it)
            val utils = PaymentUtils()
            utils.fillInMtnRate(it, warningPrice, amountInInteger)
        }

        makeMtnPayment.setOnClickListener {
            myNumber = phoneNumberField.getText().toString()
            Log.e("phone numbers1", " " + myNumber)
            // The length test also guarantees that index 2 exists for the prefix check below; for
            // example, the nine-character "078123456" is rejected here.
            if (myNumber == "" || myNumber.length < 10) {
                Toast.makeText(context, "Please check your phone number", Toast.LENGTH_SHORT)
                    .show()
            } else {

                // the third digit tells whether the number belongs to MTN
                val prefix = phoneNumberField.getText().toString().get(2)

                // For example, "0781234567" has '8' at index 2 and proceeds, while "0721234567"
                // has '2' and gets the MTN warning.
                if (prefix.toString().equals("7", ignoreCase = true) || prefix.toString().equals("8", ignoreCase = true)) {

                    Log.e("phone numbers2", " " + myNumber + " " + prefix)
                    val utils = PaymentUtils()
                    // The integer amount goes as a string, for example "0" if fillInMtnRate never
                    // ran; the original amount string is sent alongside it.
                    utils.makeMTNPayment(
                        progressDialog,
                        myNumber,
                        masikiniApplicationCore,
                        amountInInteger[0].toString(),
                        amount!!,
                        userId,
                        context!!,
                        fromCart!!,
                        mskId!!
                    )


                } else {
                    Toast.makeText(context, "Number must be an MTN Number", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }

        return rootView
    }
}
