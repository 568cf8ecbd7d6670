/*
 * Shows the order-placed confirmation screen inside a host AppCompatActivity. newInstance stores
 * the cart flag in the arguments bundle, onCreate reads it back into fromCart, and onCreateView
 * uses it to decide whether to empty the stored cart and rebuild the options menu. The view-orders
 * button swaps this fragment for an Orders fragment in the container view.
 */
package ecommerce.com.masikini.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.orders.Orders
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class Thankyou : Fragment() {

    internal var fromCart: Boolean? = null
    lateinit var userName:String
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    lateinit var viewOrders:Button
    internal var extras: Bundle?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        extras = arguments
        if(extras!=null){
            // getBoolean returns false when the key is absent, so a bundle without "cart" leaves
            // fromCart false rather than null.
            fromCart = extras!!.getBoolean("cart")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view =  inflater.inflate(R.layout.activity_thankyou, container, false)
        val actionBar = (activity as AppCompatActivity).supportActionBar
        actionBar!!.title = "Order Placed"

        viewOrders = view.findViewById<View>(R.id.ordersView) as Button
        masikiniApplicationCore = MasikiniApplicationCore(context!!)
        userName = masikiniApplicationCore.getPref("username")

        // Only a purchase made from the cart clears it, and invalidateOptionsMenu then asks the
        // activity to rebuild its menu after the cart has been emptied.
        if(fromCart!!){
            masikiniApplicationCore.clearCart()
            try {
                activity!!.invalidateOptionsMenu()
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }

        // The replace transaction is committed without addToBackStack, so pressing Back from
        // Orders does not return to this screen.
        viewOrders.setOnClickListener {
            val orders = Orders()
            (context as FragmentActivity).supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.enter_right,R.anim.exit_left,R.anim.enter_left,R.anim.exit_right)
                        .replace(R.id.container,orders).commit()
        }

        return view
    }

    companion object {
        fun newInstance(cart:Boolean?): Thankyou {
            val thankyou = Thankyou()
            val bundle = Bundle()
            bundle.putBoolean("cart",cart!!)
            thankyou.arguments = bundle
            return thankyou
        }
    }
}
