/*
 * Collects a phone number to credit a wallet through a mobile network and sends a credit request
 * for the amount set at creation. newInstance puts network and amount into the arguments, and
 * onCreate reads them back into lateinit fields before the view is built. Pressing OK disables
 * both buttons, picks the mtn or airtel call by network and enqueues it. The callback re-enables
 * the buttons and either opens WalletWaitingPage in the container or shows a toast. validatePhone
 * and formatPhone apply the same normalisation, so the number sent has the form that was checked.
 */
package ecommerce.com.masikini.nav.wallet

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.payment.WalletWaitingPage
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletPhoneFrag : Fragment() {

    lateinit var okButton: Button
    lateinit var cancelButton: Button
    lateinit var phoneField: EditText
    lateinit var progress: ProgressBar

    lateinit var network: String
    lateinit var amount: String

    companion object {
        private const val TAG = "Wallet_Frag"

        /**
         * Arguments are kept with the fragment when it is recreated; onCreate asserts both keys
         * with !!, so they must be present.
         */
        fun newInstance(network: String, amount: String): WalletPhoneFrag {
            val frag = WalletPhoneFrag()
            val bundle = Bundle()
            bundle.putString("network", network)
            bundle.putString("amount", amount)
            frag.arguments = bundle
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Throws if a key is missing, so the instance must come from newInstance.
            network = it.getString("network")!!
            amount = it.getString("amount")!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.wallet)

        val view:View = inflater.inflate(R.layout.top_up_payment, container, false)

        // Supplies the network calls, stored preferences and toasts used by the click handlers.
        val core = MasikiniApplicationCore(context!!)

        progress = view.findViewById(R.id.progress)
        phoneField = view.findViewById(R.id.phone)
        okButton = view.findViewById(R.id.done_button)
        cancelButton = view.findViewById(R.id.cancel_button)

        cancelButton.setOnClickListener {
            (context as FragmentActivity).onBackPressed()
        }

        okButton.setOnClickListener {

            // Both buttons stay disabled while a request runs. They are re-enabled in the empty
            // branch, inside validatePhone when it fails, and in both callbacks.
            okButton.isEnabled = false
            cancelButton.isEnabled = false

            val phone = phoneField.text.toString()
            if( phone.isEmpty()){
                okButton.isEnabled = true
                cancelButton.isEnabled = true
                core.showToast("Enter PhoneNumber")
            }else if(validatePhone(phone)) {
                lateinit var makeCall: Call<V2Response>

                // The network value picks the endpoint. Both calls get the stored username and
                // token, the whole-number amount and the normalised phone.
                when (network) {
                    "mtn" -> {
                        makeCall = core.masikiniNetworkCall
                            .creditWalletMtn(
                                core.getPref("username"),
                                convertToInt(amount), formatPhone(phone), core.getPref("token"))
                    }
                    "airtel" -> {
                        makeCall = core.masikiniNetworkCall
                            .creditWalletAirtel(
                                core.getPref("username"),
                                convertToInt(amount),
                                formatPhone(phone),
                                core.getPref("token"))
                    }
                }

                // Stays visible until onResponse or onFailure hides it.
                progress.visibility = View.VISIBLE
                makeCall.enqueue(object : Callback<V2Response> {
                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        progress.visibility = View.GONE
                        okButton.isEnabled = true
                        cancelButton.isEnabled = true
                        Log.e(TAG, "credit wallet..${response.body()}")
                        val body = response.body()
                        val message = body?.message

                        // Only this exact message opens the waiting page, passing the transaction
                        // id from results; any other message is shown as a toast, and no message
                        // (no body) the retry toast.
                        when(message){
                            "Processing payment" ->{
                                // The results are converted by variationObject, and the id it
                                // yields is passed to the waiting page with the username and
                                // network.
                                val variationResponse = core.variationObject(body?.results!!)

                                val frag = WalletWaitingPage.newInstance(
                                    core.getPref("username"),
                                    variationResponse?.gettId()!!, network
                                )
                                // Once the user has left this screen there is no activity to show it in.
                                (context as FragmentActivity? ?: return).supportFragmentManager
                                    .beginTransaction()
                                    .setCustomAnimations(R.anim.enter_right, R.anim.exit_left, R.anim.enter_left, R.anim.exit_right)
                                    .addToBackStack("wallet")
                                    .replace(R.id.container, frag)
                                    .commit()
                            }
                            else -> {
                                // A null message means there was no body or it had no message, so
                                // the retry string is shown.
                                if (message != null) core.showToast(message) else core.showToast(R.string.retry)
                            }
                        }

                    }

                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        progress.visibility = View.GONE
                        okButton.isEnabled = true
                        cancelButton.isEnabled = true
                        // Called when no HTTP response arrived at all. Error status codes come to
                        // onResponse instead.
                        core.showToast("Network Error")
                    }
                })

            }else{
                core.showToast("Invalid phone number")
            }
        }

        return view
    }

    /**
     * Checks only the length after normalising; digits are not checked. For example, "0772123456"
     * becomes "256772123456" and "+256772123456" becomes "256772123456", and both are 12
     * characters, so both are valid. On failure it also re-enables the buttons, which the
     * invalid-number branch of the click handler relies on.
     */
    fun validatePhone(phone:String):Boolean{

        // Local numbers starting with "0" get the "256" country code
        val phoneNumber:String = if (phone.startsWith("0")){
            // Because the number starts with "0", replaceFirst changes exactly that leading digit.
            phone.replaceFirst("0","256")
        }else{
            // This removes every "+", not just a leading one.
            phone.replace("+","")
        }
        if (phoneNumber.length == 12){
            return true
        }
        okButton.isEnabled = true
        cancelButton.isEnabled = true
        return false
    }

    /**
     * Applies the same transformation as validatePhone without the length check, so a number that
     * passed validation comes out as 12 characters.
     */
    fun formatPhone(phone: String): String{
        val phoneNumber:String = if (phone.startsWith("0")){
                phone.replaceFirst("0","256")
            }else{
                phone.replace("+","")
            }
        Log.d(TAG, "phone : $phoneNumber")
        return phoneNumber
    }

    /**
     * The log line parses the text as a double, but the return value comes from toInt. So "1500"
     * gives 1500, while "1500.5" logs fine and then throws NumberFormatException.
     */
    fun convertToInt(text: String):Int{
        Log.d(TAG, "amount : ${text.toDouble()}")
        return text.toInt()
    }
}
