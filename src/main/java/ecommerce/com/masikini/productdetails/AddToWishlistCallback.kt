/*
 * Handles the server's answer to an add-to-wishlist request made from a ProductDetails screen. It
 * dismisses the progress dialog and tints the wishlist button with the accent colour. A true
 * status then raises Config.wishCount, shows the server's message and rebuilds the activity's
 * options menu. Otherwise the server's message or the retry text is shown, and a failed call shows
 * the connectivity text.
 */
package ecommerce.com.masikini.productdetails

import android.app.ProgressDialog
import android.content.res.ColorStateList

import com.google.android.material.floatingactionbutton.FloatingActionButton

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddToWishlistCallback internal constructor(private val progressDialog: ProgressDialog,
                                                 private val details: ProductDetails,
                                                 private val addToWishlist: FloatingActionButton,
                                                 private val masikiniCore: MasikiniApplicationCore) : Callback<V2Response> {

    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
        progressDialog.dismiss()
        try {
            // The tint is applied before the status check, so the button takes the accent colour
            // whatever the answer. An IllegalStateException while reading the colour is ignored,
            // so the status handling below still runs.
            addToWishlist.backgroundTintList = ColorStateList.valueOf(details.resources.getColor(R.color.colorAccent))
        } catch (e: IllegalStateException) {
        }

        if (response.body()?.status == true) {
            try {
                // The count is raised first, so it stays raised even if a later step in this block
                // throws and the exception is caught and printed.
                Config.wishCount++
                masikiniCore.showToast(response.body()!!.message!!)
                addToWishlist.backgroundTintList = ColorStateList.valueOf(details.resources.getColor(R.color.colorAccent))
                details.activity!!.invalidateOptionsMenu()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (response.body()?.message != null) masikiniCore.showToast(response.body()!!.message!!)
        // An answer without a body (an HTTP error) or message shows the retry message.
        else masikiniCore.showToast(R.string.retry)
    }

    override fun onFailure(call: Call<V2Response>, t: Throwable) {
        try {
            t.printStackTrace()
            progressDialog.dismiss()
            masikiniCore.showToast(details.getString(R.string.please_check_your_internet))
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }
}
