/*
 * Collects a top-up amount for the wallet and routes it to a payment method. onCreateView inflates
 * the form and wires the OK button, which checks only that the text is non-empty before calling
 * selectPaymentMethod with the raw string. The chosen item's text decides the path: the two
 * mobile-money entries swap in WalletPhoneFrag with a network key and the amount, while the card
 * entry requests a transaction id from the network and hands it to PaymentUtils.visaPay. The views
 * found in onCreateView are lateinit, so selectPaymentMethod and its callbacks need onCreateView
 * to have run first.
 */
package ecommerce.com.masikini.nav.wallet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.payment.PaymentUtils
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletAmountFrag : androidx.fragment.app.Fragment() {
    lateinit var progress: ProgressBar
    lateinit var amountField: EditText
    lateinit var okButton: Button
    lateinit var network: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // This runs only when arguments exist; without them the lateinit network stays unset,
            // and reading it would throw.
            network = arguments!!.getString("network").toString()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.wallet)

        val view = inflater.inflate(R.layout.top_up_dialog, container, false)

        // One core instance serves the click listener and is passed into selectPaymentMethod, so
        // toasts, network calls and prefs in the chosen flow all go through it.
        val masikiniCore = MasikiniApplicationCore(context!!)
        progress = view.findViewById(R.id.progress)
        amountField = view.findViewById(R.id.amount)
        okButton = view.findViewById(R.id.done_button)


        okButton.setOnClickListener {
            val amount = amountField.text.toString()
            // Any non-empty text, such as "0", passes this check and goes on as an unparsed
            // string.
            if (amount.isEmpty()) {
                masikiniCore.showToast("Enter Amount")
            } else {
               selectPaymentMethod(amount, masikiniCore)
            }

        }


        return view
    }

    fun selectPaymentMethod(amount: String, masikiniCore: MasikiniApplicationCore) {
        // setup the alert builder
        val builder = androidx.appcompat.app.AlertDialog.Builder(context!!)
        builder.setIcon(R.drawable.launch_icon)
        builder.setTitle("Select Payment Method")

        // add a radio button list
        val arrayAdapter = ArrayAdapter<String>(context!!, android.R.layout.select_dialog_singlechoice)
        // The when below matches these exact labels, so renaming an entry here without changing
        // its branch makes that choice do nothing.
        arrayAdapter.add("Mtn Mobile Money")
        arrayAdapter.add("Airtel Money")
        arrayAdapter.add("Use Visa card")

        builder.setNegativeButton("cancel") { dialog, which -> dialog.dismiss() }

        builder.setAdapter(arrayAdapter) { dialog, which ->
            val strName = arrayAdapter.getItem(which).toString()

            when (strName) {
                "Mtn Mobile Money" -> {
                    val frag: Fragment

                    // "mtn" and "airtel" are the network keys handed to WalletPhoneFrag; adding to
                    // the "wallet" back stack lets the back button return to this amount form.
                    frag = WalletPhoneFrag.newInstance("mtn", amount)

                    (context as FragmentActivity).supportFragmentManager
                            .beginTransaction().setCustomAnimations(R.anim.enter_right, R.anim.exit_left, R.anim.enter_left
                                    , R.anim.exit_right).addToBackStack("wallet")
                            .replace(R.id.container, frag).commit()
                }
                "Airtel Money" -> {
                    val frag: Fragment


                    frag = WalletPhoneFrag.newInstance("airtel", amount)

                    (context as FragmentActivity).supportFragmentManager
                            .beginTransaction().setCustomAnimations(R.anim.enter_right, R.anim.exit_left, R.anim.enter_left
                                    , R.anim.exit_right).addToBackStack("wallet")
                            .replace(R.id.container, frag).commit()
                }

                "Use Visa card" -> {
                    // The spinner stays visible until one of the two callbacks hides it.
                    progress.visibility = View.VISIBLE

                    masikiniCore.masikiniNetworkCall.visaCreditWallet().enqueue(object : Callback<V2Response> {
                        override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                            progress.visibility = View.GONE
                            Log.e(TAG, "visa credit wallet.." + response.body())
                            val jsonElement = response.body()?.results
                            // A reply without a body, results or a tId shows the retry toast; once
                            // the fragment has left its activity, the card page is not opened.
                            val variation = masikiniCore.variationObject(jsonElement)
                            val tId = variation?.gettId()
                            if (tId == null) {
                                masikiniCore.showToast(R.string.retry)
                                return
                            }

                            // The username comes from stored preferences, and the amount is the
                            // unparsed text from the form.
                            PaymentUtils().visaPay(masikiniCore, context ?: return,
                                    tId, masikiniCore.getPref("username"), amount, false)


                        }

                        // This hides the spinner as onResponse does, so a failed request does not
                        // leave it showing.
                        override fun onFailure(call: Call<V2Response>, t: Throwable) {
                            progress.visibility = View.GONE
                            masikiniCore.showToast("Network Error")
                        }
                    })


                }
            }
        }
        MasikiniApplicationCore(context!!).buildDialogButton(context!!, builder)

    }

    companion object {
        /**
         * This is the log tag for the visa response body logged in onResponse.
         */
        private val TAG = "Wallet_Amount_Frag"

        fun newInstance(): WalletAmountFrag {
            return WalletAmountFrag()
        }
    }
}
