/*
 * Handles the server's answer to a buy request for one CartModel. On an HTTP success with a true
 * status, the results go through masikiniCore.variationObject as Results. The item's total and the
 * returned id are then passed to CartUtils.selectPaymentMethod. A false status shows the server's
 * message, and a non-successful HTTP answer only dismisses the dialog.
 */
package ecommerce.com.masikini.productdetails

import android.app.ProgressDialog
import android.content.Context
import android.util.Log

import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.cart.CartUtils
import ecommerce.com.masikini.realmmodels.CartModel
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyCallback(private val progressDialog: ProgressDialog,
                  private val cartItem: CartModel,
                  private val masikiniCore: MasikiniApplicationCore,
                  private val context: Context) : Callback<V2Response> {

    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
        progressDialog.dismiss()
        // The total is quantity times unit cost, so qty 3 at itemCost 250 gives 750.
        val amount = cartItem.qty * cartItem.itemCost

        if (response.isSuccessful) {
            if (response.body()!!.status!!) {
                val results = masikiniCore.variationObject(response.body()!!.results!!) as Results
                CartUtils().selectPaymentMethod(masikiniCore, context, amount, false, results.gettId()!!)
                Log.e("T.id/amount/qty", results.gettId() + " " + amount + " " + cartItem.qty)
            } else masikiniCore.showToast(response.body()!!.message!!)
        }
    }

    override fun onFailure(call: Call<V2Response>, t: Throwable) {
        try {
            t.printStackTrace()
            // Any exception from dismissing the dialog or showing the toast is caught and only
            // printed.
            progressDialog.dismiss()
            masikiniCore.showToast(context.getString(R.string.please_check_your_internet))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
