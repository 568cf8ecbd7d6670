/*
 * Shows the waiting screen for a started wallet payment and lets the user either check its status
 * or start the payment over. newInstance packs userId, mskId and network into the fragment
 * arguments, and onCreate copies them back into fields. onCreateView then records the pending
 * payment in preferences and wires the two buttons. Complete payment asks PaymentUtils for the MTN
 * or Airtel status, chosen by network. Repay clears the saved state and returns to the wallet
 * screen.
 */
package ecommerce.com.masikini.payment

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import ecommerce.com.masikini.R
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class WalletWaitingPage : Fragment() {

    lateinit var waitingText: TextView
    lateinit var completePayment: Button
    lateinit var repay: Button

    internal var extras: Bundle? = null

    var userId: String? = null
    internal var network: String? = null
    internal var mskId: String? = null

    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var progressDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the fragment is built without newInstance, arguments is null and all three fields
        // stay null.
        extras = arguments
        if (extras != null) {
            userId = extras!!.getString("userId")
            mskId = extras!!.getString("mskId")
            network = extras!!.getString("network")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val rootView = inflater.inflate(R.layout.wallet_complete_page, container, false)

        (activity as AppCompatActivity).supportActionBar!!.setTitle("Complete Payment")
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        progressDialog = ProgressDialog(context)

        waitingText = rootView.findViewById(R.id.waitingText)
        completePayment = rootView.findViewById(R.id.completeMtnPayment)
        repay = rootView.findViewById(R.id.repay)

        // Remember the pending wallet payment so it can be resumed
        masikiniApplicationCore.savePref("wallet_pending", "true")
        // Both network and mskId are forced non-null here, so creating the fragment through
        // newInstance is a precondition for showing it.
        masikiniApplicationCore.savePref("network", network!!)
        masikiniApplicationCore.savePref("tID", mskId!!)

        completePayment.setOnClickListener {
            // The network match is exact, so any value other than "mtn" or "airtel" leaves the
            // button doing nothing.
            if (network == "mtn") {
                PaymentUtils().getMtnStatus(progressDialog, masikiniApplicationCore, context!!, mskId!!, "wallet", false, false)
            }
            if (network == "airtel") {
                PaymentUtils().getAirtelStatus(progressDialog, masikiniApplicationCore, context!!, mskId!!, "wallet", false, false)
            }
        }

        repay.setOnClickListener {
            // Overwrites the three keys saved above with empty strings, which undoes the pending
            // marker.
            masikiniApplicationCore.savePref("wallet_pending", "")
            masikiniApplicationCore.savePref("network", "")
            masikiniApplicationCore.savePref("tID", "")

            val fragmentManager: FragmentManager = (context as FragmentActivity).supportFragmentManager
            // The inclusive flag pops the entry named "wallet" as well as everything above it.
            fragmentManager.popBackStack("wallet", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }

        return rootView
    }

    companion object {

        internal val TAG = "Wallet Waiting Page"

        fun newInstance(userId: String, mskId: String, network: String): WalletWaitingPage {
            Log.e(TAG, " $userId $mskId $network")
            val fragment = WalletWaitingPage()
            val bundle = Bundle()
            // These keys must match the ones read back in onCreate.
            bundle.putString("userId", userId)
            bundle.putString("network", network)
            bundle.putString("mskId", mskId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
