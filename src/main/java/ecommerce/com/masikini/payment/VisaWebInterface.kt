/*
 * Bridges JavaScript running in a WebView to the host activity through methods marked with
 * JavascriptInterface. The page can report a payment result, ask to open a promotion URL, or
 * request a product detail screen. Because these calls arrive on a WebView background thread
 * rather than the UI thread, paymentFinished posts its work with runOnUiThread.
 */
package ecommerce.com.masikini.payment

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.JavascriptInterface

import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class VisaWebInterface(internal var fromCart: Boolean?, internal var activity: Activity) {

    private val TAG = "Visa Interface"


    @JavascriptInterface
    fun paymentFinished(status: Boolean, message: String) {
        activity.runOnUiThread {
            // The activity's back action runs before the result dialog is shown and before any
            // fragment change is made.
            activity.onBackPressed()

            if (status) {
                MasikiniApplicationCore(activity).checkInternetDialog(message)
                // The message text decides the outcome. Exactly "Wallet Credited" pops the back
                // stack up to and including the entry named "wallet", and any other successful
                // message shows Thankyou carrying the same cart flag.
                if(message == "Wallet Credited"){
                    val fragmentManager:FragmentManager = (activity as FragmentActivity).supportFragmentManager
                    fragmentManager.popBackStack("wallet", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                }else {
                    val thankyou = Thankyou.newInstance(fromCart)
                    (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                        .setCustomAnimations(
                            R.anim.enter_right,
                            R.anim.exit_left,
                            R.anim.enter_left,
                            R.anim.exit_right
                        )
                        .replace(R.id.container, thankyou).commit()
                }
            } else {
                MasikiniApplicationCore(activity).checkInternetDialog(message)
                Log.e(TAG," "+status+" "+message)
            }
        }
    }

    @JavascriptInterface
    fun getUrl(url: String) {
        Log.e(TAG,""+url)
        (activity as MainActivity).menuItemId = 500
        MasikiniApplicationCore().loadInAppWebView(url,"Promotions", activity)
    }

    @JavascriptInterface
    fun loadItem(id: String, provider: String, domain: String) {
        Log.e(TAG, "id : $id")
        // The three strings from the page are passed to ActivityDetails as extras named itemId,
        // provider and domain, and the activity opens with a slide-in transition.
        val intent = Intent(activity, ActivityDetails::class.java)
        intent.putExtra("itemId", id)
        intent.putExtra("provider", provider)
        intent.putExtra("domain", domain)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    private inner class UrlObject {

        var url: String? = null
            internal set

    }

}
