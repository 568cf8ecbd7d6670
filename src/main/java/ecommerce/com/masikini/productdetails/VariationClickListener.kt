/*
 * Handles a tap on the variations row for the three provider keys below. The result is cast to a
 * list of Variation. A non-empty list opens AmazonVariations with the domain and provider in
 * R.id.container, saved on the back stack as "main". An empty list hides variationsLay instead,
 * and other providers do nothing.
 */
package ecommerce.com.masikini.productdetails

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.amazon.AmazonVariations
import ecommerce.com.masikini.retrofit.models.amazon.Variation

internal class VariationClickListener(private val provider: String?,
                                     private val result: Any?,
                                     private val domain: String?,
                                     private val context: Context?,
                                     val variationsLay: RelativeLayout?) : View.OnClickListener {

    override fun onClick(view: View) {
        when (provider) {
            "amazon", "amazonuk", "amazonus"
            -> if ((result as ArrayList<Variation>).size > 0) {
                val fragment = AmazonVariations.newInstance(result, domain, provider)
                (context as FragmentActivity).supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("main").commit()
            } else {
                // With no variations to pick from, the row is hidden, and a view that is GONE
                // receives no further taps.
                variationsLay!!.visibility = View.GONE
            }
        }
    }
}
