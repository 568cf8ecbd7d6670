/*
 * Handles the server's answer to an add-to-cart request. A true status raises the shared
 * Config.cartCount, shows the optional snackbar, rebuilds the options menu and pops the fragment
 * back stack. Any other answer shows a toast. The progress dialog is dismissed on both success and
 * failure, so it should be showing when the request is queued.
 */
package ecommerce.com.masikini.productdetails

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.google.android.material.snackbar.Snackbar

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore


import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddToCartCallback(private val progressDialog: ProgressDialog,
                        private val snack: Snackbar?,
                        private val activity: FragmentActivity,
                        private val masikiniCore: MasikiniApplicationCore,
                        private val context: Context) : Callback<V2Response> {

    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
        progressDialog.dismiss()
        // Only a true status counts as an added item. Any other status shows the server's message
        // instead, and an answer without a body or message the retry message.
        if (response.body()?.status == true) {
            Config.cartCount++
            snack?.show()
            try {
                // This redraws the menu after the cart count has changed. A NullPointerException
                // here is only printed, so the back-stack pop below still runs.
                activity.invalidateOptionsMenu()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

            val handler = Handler()
            // Even with a delay of 0, the pop runs as a separate message on this thread's looper,
            // after onResponse has returned.
            handler.postDelayed({
                try {
                    activity.supportFragmentManager.popBackStack()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 0)

        } else masikiniCore.showToast(response.body()?.message ?: context.getString(R.string.retry))
    }

    override fun onFailure(call: Call<V2Response>, t: Throwable) {
        try {
            t.printStackTrace()
            Log.e("TAG", t.toString())
            progressDialog.dismiss()
            // A failed call, such as no network or an unreadable body, shows the connectivity
            // message rather than the retry one.
            masikiniCore.showToast(context.getString(R.string.please_check_your_internet))
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

}
