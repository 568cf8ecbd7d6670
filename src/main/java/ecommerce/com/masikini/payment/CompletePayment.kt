/*
 * Offers a choice on a pending payment: continue to the waiting screen, or cancel and return home.
 * The agent string comes in as an argument through newInstance and is read in onCreate. The
 * continue path rebuilds an MtnWaitingPage entirely from mtn_ preference values stored earlier,
 * while cancel clears the pending flags. Both buttons replace the fragment in R.id.container with
 * the same slide animations, and the cast to FragmentActivity requires the host to be one.
 */
package ecommerce.com.masikini.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.home.Home
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class CompletePayment : Fragment() {

    //get data
    internal var agent: String?=null

    lateinit var continuePayment: Button
    lateinit var cancel: Button
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // agent stays null if the "agent" argument is missing.
            agent = it.getString("agent")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.activity_complete_payment, container, false)

        continuePayment = view.findViewById(R.id.continuePay)
        cancel = view.findViewById(R.id.cancelPay)

        // Created before buttonListeners, whose click handlers read and write preferences through
        // it.
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        buttonListeners()

        return view
    }
    private fun buttonListeners(){
        continuePayment.setOnClickListener{
            // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
            // different stored value becomes false. agent.toString() turns a null agent into the
            // text "null".
            val fragment: Fragment = MtnWaitingPage.newInstance(
                masikiniApplicationCore.getPref("mtn_userId"),
                masikiniApplicationCore.getPref("mtn_mskId"),
                masikiniApplicationCore.getPref("mtn_amount"),
                masikiniApplicationCore.getPref("mtn_amountInInteger"),
                java.lang.Boolean.parseBoolean(masikiniApplicationCore.getPref("mtn_fromCart")),
                java.lang.Boolean.parseBoolean(masikiniApplicationCore.getPref("mtn_status")),
                agent.toString()
            )
            (context as FragmentActivity).supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_right,
                    R.anim.exit_left,
                    R.anim.enter_left,
                    R.anim.exit_right
                )
                .replace(R.id.container, fragment)
                .commit()
        }
        cancel.setOnClickListener{
            // Blanks both pending keys, the same ones AirtelMoney sets and resets, before leaving
            // for Home.
            masikiniApplicationCore.savePref(Config.pending, "")
            masikiniApplicationCore.savePref(Config.pendingMtn, "")
            val fragment = Home()
            (context as FragmentActivity).supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_right,
                    R.anim.exit_left,
                    R.anim.enter_left,
                    R.anim.exit_right
                )
                .replace(R.id.container, fragment).commit()
        }
    }
    companion object {
        private val TAG = "Pending Payment"

        fun newInstance(
            agent: String
        ): CompletePayment {
            val fragment = CompletePayment()
            val args = Bundle()
            // The "agent" key written here must match the one onCreate reads.
            args.putString("agent", agent)
            fragment.arguments = args
            return fragment
        }
    }
}
