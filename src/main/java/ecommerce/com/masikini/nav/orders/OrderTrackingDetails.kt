/*
 * Shows the tracking screen for one ordered item. newInstance packs the item, row, transaction,
 * provider, date and domain values into the fragment arguments, and onCreate copies them into
 * fields. onCreateView builds the layout once, fills the labels and asks OrderUtils for tracking
 * data, and each swipe-to-refresh repeats that request. The order-again button opens
 * ProductDetails for the item, and the archive button sends an archive request for the row and
 * leaves the screen when the request succeeds.
 */
package ecommerce.com.masikini.nav.orders

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ProductDetails
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.text.SimpleDateFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderTrackingDetails : Fragment() {

    companion object {

        private var TAG = "Order Details"
        /**
         * The argument keys must match the ones read in onCreate. rowId and domain may be null,
         * but onCreateView later force-unwraps rowId and date.
         */
        fun newInstance(itemID: String, itemName: String, transID: String, itemProvider: String, date: String,
                        domain : String?,rowId: String?) : OrderTrackingDetails {
            val orderTrackingDetails = OrderTrackingDetails()
            val args = Bundle()
            args.putString("itemID", itemID)
            args.putString("rowId",rowId)
            args.putString("itemName", itemName)
            args.putString("transactionID", transID)
            args.putString("provider", itemProvider)
            args.putString("date", date)
            args.putString("domain", domain)

            orderTrackingDetails.arguments = args
            return orderTrackingDetails
        }
    }
    /**
     * Kept across onCreateView calls, so inflation, label filling, listener setup and the first
     * tracking fetch happen only once per fragment instance.
     */
    internal var view: View? = null
    lateinit var progressDialog: ProgressDialog
    lateinit var masikiniApplicationCore: MasikiniApplicationCore
    internal var itemID: String?=null
    internal var rowId : String?=null
    internal var itemName: String?=null
    internal var transactionID: String? = null
    internal var provider: String?=null
    internal var date: String?=null
    internal var domain : String?=null
    private var itemDate: TextView? = null
    private var itemProvider: TextView? = null
    private var transactionIDview: TextView? = null
    private var orderAgain: Button? = null
    private var archive: Button? = null
    private var itemIDview: TextView? = null
    private var itemNameview: TextView? = null
    private var errorView: TextView? = null
    private var orderprogress: ImageView? = null
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private var expectedView: TextView?=null
    lateinit var order_details : LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field stays null, and the force-unwraps in onCreateView then
        // throw.
        if (arguments != null) {
            itemID = arguments!!.getString("itemID")
            rowId= arguments!!.getString("rowId")
            itemName = arguments!!.getString("itemName")
            transactionID = arguments!!.getString("transactionID")
            provider = arguments!!.getString("provider")
            date = arguments!!.getString("date")
            domain = arguments!!.getString("domain")
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The host activity must be an AppCompatActivity with a support action bar, or the cast or
        // the force-unwrap throws.
        val ab = (activity as AppCompatActivity).supportActionBar!!
        ab.setTitle("Tracking details")

        // On a repeated call this block is skipped and the cached view is returned with its
        // earlier text and listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.activity_order_track_details, container, false)
            itemDate = view!!.findViewById(R.id.itemDate)
            itemProvider = view!!.findViewById(R.id.itemProvider)
            transactionIDview = view!!.findViewById(R.id.transactionID)
            orderAgain = view!!.findViewById(R.id.orderAgain)
            archive = view!!.findViewById(R.id.archive)
            itemIDview = view!!.findViewById(R.id.itemID)
            itemNameview = view!!.findViewById(R.id.itemName)
            errorView = view!!.findViewById(R.id.errorLabel)
            expectedView =view!!.findViewById(R.id.expectedDeliveryDate)
            orderprogress = view!!.findViewById(R.id.order_progress)
            swipeRefreshLayout = view!!.findViewById(R.id.swipe_refresh)
            order_details = view!!.findViewById(R.id.order_details)
            // The application core and progress dialog are created here and shared by the refresh,
            // archive and tracking calls below.
            masikiniApplicationCore = MasikiniApplicationCore(context!!)
            progressDialog = ProgressDialog(context)

            // The date argument must match this input pattern, or parse throws. The output shows
            // an abbreviated month name, a two-digit day, the full year and the time without
            // seconds. A three-letter year pattern still prints the full year.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val newSDF = SimpleDateFormat("MMM dd yyy HH:mm")
            val values = newSDF.format(sdf.parse(date!!))

            Log.e(TAG, "" + values)

            itemIDview!!.text = "Item ID: " + itemID!!
            itemNameview!!.text = itemName
            transactionIDview!!.text = "Transaction ID: " + transactionID!!
            itemDate!!.text = "Purchased on: " + values
            // amazon and any unrecognised provider are shown as USA, ebayuk as UK, and both tmall
            // and taobao as China.
            when (provider) {
                "amazon" -> itemProvider!!.text = "From: USA"
                "ebayuk" -> itemProvider!!.text = "From: UK"
                "tmall" -> itemProvider!!.text = "From: China"
                "taobao" -> itemProvider!!.text = "From: China"
                else -> itemProvider!!.text="From: USA"
            }

            // Each refresh runs the same request as the initial load, with the same row id and
            // target views.
            swipeRefreshLayout.setOnRefreshListener {
                val orderUtils = OrderUtils()
                orderUtils.getTrackingDetails(masikiniApplicationCore, progressDialog, orderprogress!!, swipeRefreshLayout,
                        rowId!!, expectedView, errorView)

            }

            val orderUtils = OrderUtils()
            orderUtils.getTrackingDetails(masikiniApplicationCore,progressDialog, orderprogress!!, swipeRefreshLayout,
                    rowId!!, expectedView, errorView)
            orderAgain!!.setOnClickListener {
                // Navigation happens only when both the item id and the provider are set.
                // Otherwise the values are only logged.
                if (itemID != null && provider !=null){
                    var countrycode=""
                    // A non-null domain is used as the country code as it is. Without a domain,
                    // only amazon maps to "us" and amazonuk to "uk". Any other provider, such as
                    // ebayuk, passes an empty string.
                    if(domain==null){
                        when(provider){
                            "amazon" -> countrycode="us"
                            "amazonuk"->countrycode="uk"
                        }
                    }else{
                        countrycode= domain!!
                    }
                    val orderDetails = ProductDetails.newInstance(itemID!!, provider!!, countrycode)
                    // The product screen replaces the container and is added to the back stack, so
                    // pressing back returns to this screen.
                    fragmentManager!!.beginTransaction().replace(R.id.container,orderDetails).addToBackStack("main").commit()
                }else{
                    Log.e("Orders Adapter", "provider : $provider id :$itemID domain : $domain")
                }
            }


            archive!!.setOnClickListener {
                progressDialog.setMessage("Archiving...")
                progressDialog.show()
                val rf = masikiniApplicationCore.masikiniNetworkCall
                // The row id, the literal "yes" and the stored token are sent as the archive
                // request.
                rf.archiveOrder( rowId!!,"yes",masikiniApplicationCore.getPref("token")).enqueue(object : Callback<V2Response> {
                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        progressDialog.hide()
                        try {
                            // A false status leaves the screen open with no message. A missing
                            // body makes the force-unwrap throw, and the catch only prints that
                            // exception.
                            if(response.body()?.status!!) {
                                masikiniApplicationCore.showToast("Order Archived")
                                // Going back closes this screen after the order is archived. The
                                // safe call does nothing if the fragment is no longer attached.
                                activity?.onBackPressed()
                            }
                        }catch (e:Exception){
                            e.printStackTrace()}
                    }

                    // Network failures hide the dialog and show the connectivity message, and the
                    // user stays on this screen.
                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        progressDialog.hide()
                        masikiniApplicationCore.showToast(R.string.please_check_your_internet)
                    }
                })
            }
        }
        return view
    }
}
