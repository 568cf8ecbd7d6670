/*
 * Opens the variation picker when provider matches either of the two keys below. It builds a
 * VariationFragmet from the result, the cart item array and the provider, then swaps it into
 * R.id.container under back-stack name "main" so Back returns here. Any other provider, including
 * null, does nothing, and context must be a FragmentActivity for the cast to succeed.
 */
package ecommerce.com.masikini.productdetails

import android.content.Context
import android.util.Log
import android.view.View

import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.china.VariationFragmet
import ecommerce.com.masikini.realmmodels.CartModel
import ecommerce.com.masikini.retrofit.models.taobao.ChinaResults

class ChinaVariationClickListener(private val provider: String?,
                                  private val result: ChinaResults?,
                                  private val cartItem: Array<CartModel?>?,
                                  private val context: Context?) : View.OnClickListener {

    override fun onClick(view: View) {
        when (provider) {
            "taobao", "tmall" -> {
                Log.e("Product Utilities", "" + result!!.toString())
                val fragment = VariationFragmet.newInstance(result, cartItem!!, true, provider)
                (context as FragmentActivity).supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("main").commit()
            }
        }
    }
}
