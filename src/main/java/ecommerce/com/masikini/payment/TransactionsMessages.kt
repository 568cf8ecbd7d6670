/*
 * Displays the status of a payment order and lets the user check it again. newInstance packs the
 * cart flag and mskId into the arguments, and onCreate unpacks them. onCreateView builds the view,
 * reads the stored payment and item IDs from preferences, then hands the message TextView and
 * refresh button to PaymentUtils.checkOrderStatus. That call runs once when the view is created
 * and again on every refresh tap.
 */
package ecommerce.com.masikini.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import ecommerce.com.masikini.R
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class TransactionsMessages : Fragment() {

    internal var fromCart: Boolean? = false
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var message:TextView
    internal var paymentIDdisplay:TextView? = null
    lateinit var itemID: String
    lateinit var paymentID: String
    lateinit var refresh:Button
    internal var extras: Bundle?= null
    internal var statusButton: ImageView?= null
    internal var mskId:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = arguments
        if(extras!=null){
            fromCart = extras!!.getBoolean("cart")
            // getString returns null when the key is missing, and mskId is force-unwrapped when
            // the status is checked, so this fragment relies on being created through newInstance.
            mskId = extras!!.getString("mskId")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.activity_transactions_messages, container, false)
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        refresh = view.findViewById<View>(R.id.resendOrder) as Button
        message = view.findViewById<View>(R.id.notificationMessage) as TextView

        paymentID = masikiniApplicationCore.getPref(Config.currentPaymentID)
        itemID = masikiniApplicationCore.getPref("itemID")

        var utils = PaymentUtils()
        utils.checkOrderStatus(masikiniApplicationCore,context!!,message,refresh,fromCart!!,mskId!!)

        refresh.setOnClickListener {
            // A new PaymentUtils is built on each tap, and the context is read again at click
            // time, while fromCart and mskId keep the values captured in onCreate.
            val utils  = PaymentUtils()
            utils.checkOrderStatus(masikiniApplicationCore,context!!,message,refresh,fromCart!!,mskId!!)
        }

        return view
    }

    companion object {
        private const val TAG = "Transaction Messages"

        fun newInstance(cart:Boolean?,mskId:String): TransactionsMessages {
            val messages = TransactionsMessages()
            val bundle = Bundle()
            bundle.putBoolean("cart",cart!!)
            bundle.putString("mskId",mskId)
            messages.arguments = bundle
            return messages
        }
    }
}
