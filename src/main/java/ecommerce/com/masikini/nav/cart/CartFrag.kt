/*
 * Shows the user's cart in a pull-to-refresh list and hands the loading and rendering to
 * CartUtils.getData. newInstance stores a viewcart flag in the arguments, and onCreate copies it
 * into viewCart. onCreateView inflates the layout once, looks up the cart views, and passes them
 * with the flag to getData, both right away and on every swipe refresh.
 */
package ecommerce.com.masikini.nav.cart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ecommerce.com.masikini.R
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class CartFrag : Fragment() {
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout
    /**
     * Holds the inflated layout across onCreateView calls, so the views and the refresh listener
     * are set up once per fragment instance and later calls return the same tree.
     */
    internal var view: View? = null
    /**
     * Stays null unless the arguments carry the flag, and onCreateView unwraps it with !!, so the
     * fragment is expected to be built through newInstance.
     */
    private var viewCart: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            viewCart = arguments!!.getBoolean("viewcart")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (view == null) {
            view = inflater.inflate(R.layout.usercart, container, false)
            val masikiniApplicationCore = MasikiniApplicationCore(context!!)
            val llm = LinearLayoutManager(context)

            val emptyCartView = view!!.findViewById<View>(R.id.emptyCartView) as RelativeLayout
            val totalPriceView = view!!.findViewById<View>(R.id.totalprice) as TextView
            var cartRecycleView = view!!.findViewById<View>(R.id.cart) as RecyclerView
            val checkOutButton = view!!.findViewById<View>(R.id.checkout) as Button
            val layout = view!!.findViewById<View>(R.id.checkout_layout) as LinearLayout
            swipeRefreshLayout = view!!.findViewById(R.id.swipe_refresh)
            val progressBar = view!!.findViewById<View>(R.id.progress) as ProgressBar

            cartRecycleView.layoutManager = llm
            val cartUtils = CartUtils()
            // A swipe reruns the same load with the same captured views and flag; getData also
            // receives swipeRefreshLayout itself.
            swipeRefreshLayout.setOnRefreshListener { cartUtils.getData(layout, this@CartFrag, masikiniApplicationCore, progressBar, cartRecycleView, emptyCartView, totalPriceView, viewCart!!, checkOutButton, swipeRefreshLayout) }

            cartUtils.getData(layout, this, masikiniApplicationCore, progressBar, cartRecycleView, emptyCartView, totalPriceView, viewCart!!, checkOutButton, swipeRefreshLayout)
        }
        return view
    }

    companion object {
        private const val TAG = "CartFrag"

        /**
         * Puts the flag in the arguments bundle under "viewcart", the key onCreate reads back.
         */
        fun newInstance(viewCart: Boolean): CartFrag {
            val fragment = CartFrag()
            val args = Bundle()
            args.putBoolean("viewcart", viewCart)
            fragment.arguments = args
            return fragment
        }
    }
}
