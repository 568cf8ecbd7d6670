/*
 * Shows the user's wallet balance, debt and transaction list from a network request, and sends the
 * top-up button to either a waiting page or an amount screen. onCreateView binds the view fields,
 * then calls makeWalletCall once and again on every swipe refresh. The request's callbacks write
 * into those fields, so the views must be bound before any call is made.
 */
package ecommerce.com.masikini.nav.wallet

import android.os.Bundle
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ecommerce.com.masikini.R
import ecommerce.com.masikini.payment.WalletWaitingPage
import ecommerce.com.masikini.retrofit.models.WalletResponse
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletFrag : Fragment() {

    /**
     * These views are assigned in onCreateView and later written by makeWalletCall's callbacks.
     */
    lateinit var topButton: Button

    lateinit var balanceView: TextView
    lateinit var debtView: TextView

    lateinit var progress: ProgressBar
    lateinit var recycler: RecyclerView

    lateinit var swipeLayout: SwipeRefreshLayout

    /**
     * Sends the wallet request asynchronously with the stored username and token. Each successful
     * response attaches a new WalletAdapter built from the fresh results, replacing the list from
     * any earlier load.
     */
    fun makeWalletCall(masikiniCore: MasikiniApplicationCore,
                       layout: LinearLayoutManager) {
        masikiniCore.getMasikiniNetworkCall().getWallet(masikiniCore.getPref("username"),
                masikiniCore.getPref("token")).enqueue(object : Callback<WalletResponse> {

            override fun onResponse(call: Call<WalletResponse>?,
                                    response: Response<WalletResponse>?) {
                // The context is read when the response arrives. If it is null, the labels are
                // still filled but no adapter is attached.
                val context = context
                Log.e(TAG, "wallet.." + response?.body())
                // The pull-to-refresh indicator is stopped on every response, whatever its status.
                swipeLayout.isRefreshing = false
                val walletResponse = response?.body()
                // No body (an error status) or a false status, such as for an expired token, only
                // stops the spinner and shows the retry toast.
                if (walletResponse?.status != true) {
                    progress.visibility = View.GONE
                    masikiniCore.showToast(R.string.retry)
                    return
                }
                val results = walletResponse?.results
                // The message field is shown as the balance, formatted by formatCash and prefixed
                // with the currency code UGX.
                balanceView.text = "UGX " + masikiniCore.formatCash(walletResponse?.message!!)
                debtView.text = "UGX " + masikiniCore.formatCash(walletResponse?.debt!!)
                // The same layout manager instance is passed in on every call, so each refresh
                // sets it again.
                recycler.layoutManager = layout
                progress.visibility = View.GONE
                if (context != null) {
                    val adapter = WalletAdapter(context, results!!)
                    recycler.adapter = adapter
                }
            }

            // A transport failure hides both indicators without a toast, so the previous values
            // stay on screen.
            override fun onFailure(call: Call<WalletResponse>?, t: Throwable?) {
                progress.visibility = View.GONE
                swipeLayout.isRefreshing = false
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.wallet)

        val view = inflater.inflate(R.layout.wallet_transactions, container, false)

        // This object supplies the stored preferences, the network calls, the toasts and the cash
        // formatting used throughout the fragment.
        val masikiniCore = MasikiniApplicationCore(context!!)

        balanceView = view.findViewById(R.id.balance_label)
        debtView = view.findViewById(R.id.debt_label)

        recycler = view.findViewById(R.id.recycler)
        progress = view.findViewById(R.id.progress)
        swipeLayout = view.findViewById(R.id.swipe_refresh)
        topButton = view.findViewById(R.id.top_up)

        val layout = LinearLayoutManager(context)

        topButton.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                // A pending top-up opens its waiting page instead of starting a new one
                if (masikiniCore.getPref("wallet_pending") == "true") {
                    // The waiting page is built from the username, tID and network values saved in
                    // preferences.
                    val fragment = WalletWaitingPage.newInstance(masikiniCore.getPref("username"),
                            masikiniCore.getPref("tID"), masikiniCore.getPref("network"))
                    (context as FragmentActivity).supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_right,
                            R.anim.exit_left, R.anim.enter_left,
                            R.anim.exit_right).addToBackStack("wallet").replace(R.id.container, fragment).commit()
                } else {
                    // With no pending top-up, the amount entry screen opens. Both branches replace
                    // the container and add the transaction to the "wallet" back stack, so Back
                    // returns here.
                    val fragment = WalletAmountFrag.newInstance()
                    (context as FragmentActivity).supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.enter_right,
                            R.anim.exit_left, R.anim.enter_left,
                            R.anim.exit_right).addToBackStack("wallet").replace(R.id.container, fragment).commit()
                }

            }
        })

        // Loads the wallet when the view is created.
        makeWalletCall(masikiniCore, layout)

        // Swipe refreshes go through the same request path with the same core and layout manager.
        swipeLayout.setOnRefreshListener { makeWalletCall(masikiniCore, layout) }

        return view
    }

    companion object {
        private const val TAG = "Wallet_Frag"

        fun newInstance(): WalletFrag {
            return WalletFrag()
        }
    }
}
