/*
 * Opens the cart by replacing the fragment in R.id.container with CartFrag.newInstance(true). The
 * transaction is not added to the back stack, so Back does not return to the replaced screen.
 */
package ecommerce.com.masikini.productdetails

import android.view.View

import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.cart.CartFrag

class AddToCartClickListener(private val activity: FragmentActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        activity.supportFragmentManager.beginTransaction().replace(R.id.container,
                CartFrag.newInstance(true)).commit()
    }
}
