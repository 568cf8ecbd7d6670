/*
 * Shows one product's details screen as a fragment. It reads the item id, provider and domain from
 * its arguments, then hands views and one-element holder arrays to ProductUtilities, whose loaders
 * fill in both. The holders (cartItem, hasVariations, chinaObject, ebayObject, amazonResults) let
 * those loaders write results that the button handlers later read at index 0. fetchDetails runs
 * when the view is first built and again on each swipe-to-refresh. For eBay items, setDetails and
 * setUnavailable change ebaySet and available, which addToCart and buyNow check first; taobao and
 * tmall items with variations open VariationFragmet instead.
 */
package ecommerce.com.masikini.productdetails

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ms.square.android.expandabletextview.ExpandableTextView
import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ImagePager.Slider
import ecommerce.com.masikini.productdetails.china.VariationFragmet
import ecommerce.com.masikini.realmmodels.CartModel
import ecommerce.com.masikini.retrofit.models.amazon.AmazonResults
import ecommerce.com.masikini.retrofit.models.ebay.EbayResponse
import ecommerce.com.masikini.retrofit.models.ebay.Results
import ecommerce.com.masikini.retrofit.models.ebay.VarList
import ecommerce.com.masikini.retrofit.models.taobao.ChinaResults
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.lang.ref.WeakReference
import java.text.NumberFormat

/**
 * Acts as the slider's click listener: a tap on any slide opens the Slider activity with every
 * image URL collected for this product.
 */
class ProductDetails : Fragment(), BaseSliderView.OnSliderClickListener {

    /**
     * Quantity picker: the selected position plus one is the quantity written into the cart item.
     */
    internal lateinit var spinner: Spinner
    internal lateinit var masikiniCore: MasikiniApplicationCore
    internal lateinit var slider: SliderLayout
    internal lateinit var title: TextView
    internal lateinit var selectVariationsLabel: TextView
    internal lateinit var price: TextView
    internal lateinit var source: TextView
    internal lateinit var finalPrice: TextView
    internal lateinit var shipping: TextView
    internal lateinit var shippingperiod: TextView
    internal lateinit var addToCart: Button
    internal lateinit var buyNow: Button
    internal lateinit var select: TextView
    internal lateinit var description: ExpandableTextView
    internal lateinit var share: ImageView
    internal lateinit var addToWishlist: FloatingActionButton
    internal lateinit var progress: ProgressBar
    internal lateinit var detailsLayout: RelativeLayout
    internal lateinit var variations_lay: RelativeLayout
    internal lateinit var ebay_variations_lay: RelativeLayout
    internal lateinit var swiperefresh: SwipeRefreshLayout

    internal lateinit var productUtilities: ProductUtilities
    /**
     * Cached root view, so the inflation and listener wiring in onCreateView happen once; later
     * calls return the same view.
     */
    internal var view: View? = null
    internal lateinit var progressDialog: ProgressDialog
    internal var itemId: String? = null
    internal var provider: String? = null
    /**
     * Image URLs gathered during a fetch. Each fetchDetails call clears it first, and
     * onSliderClick sends the whole list to Slider.
     */
    internal var sImage: ArrayList<String>? = null
    internal lateinit var buttonLayout: LinearLayout
    internal lateinit var pagerIndicator: PagerIndicator
    /**
     * Comes from the "wish" argument. When true, the wishlist button is tinted and a tap only
     * shows a toast.
     */
    internal var fromWishlist = false
    internal var context: Context? = null
    internal lateinit var moreWebView: WebView
    /**
     * Single-slot holder for the product being shown. It stays null until a loader fills index 0,
     * so handlers that read it before then see null.
     */
    internal lateinit var cartItem: Array<CartModel?>
    /**
     * Single slot that starts false. Of the loaders, only the China and eBay ones are given it, so
     * they decide whether addToCart and buyNow take the variation path.
     */
    internal lateinit var hasVariations: BooleanArray
    /**
     * Single-slot holders that the China, eBay and Amazon loaders fill with their raw responses;
     * chinaObject[0] is passed to VariationFragmet.
     */
    internal lateinit var chinaObject: Array<ChinaResults?>
    internal lateinit var ebayObject: Array<EbayResponse?>
    internal lateinit var amazonResults: Array<AmazonResults?>
    internal lateinit var ebayRecycler: RecyclerView
    internal lateinit var fragment: Fragment
    internal lateinit var coordinatorLayout: CoordinatorLayout
    internal lateinit var contactView: LinearLayout
    internal lateinit var contactButton: Button
    internal var domain: String? = null
    /**
     * True when an eBay item may go to cart or checkout as it is. setDetails sets it false when
     * the chosen variation has zero stock, and setUnavailable also sets it false.
     */
    var ebaySet = true
    /**
     * False only after setDetails saw zero stock. It picks the eBay toast: "Please select
     * variations" when still true, "Item Unavailable" when false.
     */
    var available = true

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Holds the most recently created instance weakly, so the static field does not keep a
        // destroyed fragment alive. It may name a details screen opened later, so addToCart uses
        // this fragment's own activity.
        pdActivity = WeakReference(this)
        // Arguments are expected from newInstance. Without them itemId, provider and domain stay
        // null, and later provider!! uses would throw.
        if (arguments != null) {
            itemId = arguments!!.getString("itemId")
            provider = arguments!!.getString("provider")
            domain = arguments!!.getString("domain")
            try {
                // getBoolean returns false when the "wish" key is absent, so the three-argument
                // newInstance leaves fromWishlist false.
                fromWishlist = arguments!!.getBoolean("wish")
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        (activity as AppCompatActivity).supportActionBar!!.title = "product"
        // Everything inside runs only for the first inflation. Fields, holders and listeners are
        // created once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.product_details, container, false)

            spinner = view!!.findViewById(R.id.spinner)
            slider = view!!.findViewById(R.id.slider)
            title = view!!.findViewById(R.id.title)
            selectVariationsLabel = view!!.findViewById(R.id.select_variations)
            price = view!!.findViewById(R.id.price)
            source = view!!.findViewById(R.id.source)
            shipping = view!!.findViewById(R.id.shipping)
            finalPrice = view!!.findViewById(R.id.original_price)
            shippingperiod = view!!.findViewById(R.id.shipping_period)
            select = view!!.findViewById(R.id.select)
            description = view!!.findViewById(R.id.expand_text_view)
            addToCart = view!!.findViewById(R.id.add_to_cart)
            buyNow = view!!.findViewById(R.id.buy_now)
            share = view!!.findViewById(R.id.share)
            addToWishlist = view!!.findViewById(R.id.add_to_wishlist)
            progress = view!!.findViewById(R.id.progress)
            buttonLayout = view!!.findViewById(R.id.button_layout)
            detailsLayout = view!!.findViewById(R.id.detail_layout)
            variations_lay = view!!.findViewById(R.id.variations_lay)
            ebay_variations_lay = view!!.findViewById(R.id.ebay_var_layout)
            swiperefresh = view!!.findViewById(R.id.swipe_refresh)
            pagerIndicator = view!!.findViewById(R.id.custom_indicator)

            moreWebView = view!!.findViewById(R.id.more_details)
            ebayRecycler = view!!.findViewById(R.id.ebay_recycler)
            coordinatorLayout = view!!.findViewById(R.id.cord)
            contactView = view!!.findViewById(R.id.contact_support)
            contactButton = view!!.findViewById(R.id.contact_button)
            context = activity

            masikiniCore = MasikiniApplicationCore(getContext()!!)
            productUtilities = ProductUtilities()
            progressDialog = ProgressDialog(getContext())

            // Shows a notice when a location preference is stored and differs from the served
            // country. A null or empty preference shows nothing.
            val cty = masikiniCore.getPref("Location")
            if (cty != null && (cty != "") && (cty != "Uganda")) {
                masikiniCore.checkInternetDialog("Please note that our service is only available in Uganda")
            }

            // Every holder gets exactly one slot, because the loaders and handlers only ever use
            // index 0.
            sImage = ArrayList()
            cartItem = arrayOfNulls(1)
            hasVariations = BooleanArray(1)
            chinaObject = arrayOfNulls(1)
            ebayObject = arrayOfNulls(1)
            amazonResults = arrayOfNulls(1)
            hasVariations[0] = false

            // Default quantity choices come from a resource array. setDetails replaces this
            // adapter with 1..stock for a chosen eBay variation.
            val quantity = resources.getStringArray(R.array.counter)
            val adapter = ArrayAdapter<String>(activity!!, R.layout.spinner_center, quantity)
            adapter.setDropDownViewResource(R.layout.spinner_center)
            spinner.adapter = adapter
            spinner.setSelection(0)
            // Recomputes the total when the quantity changes: itemCost times (position + 1). For
            // example, itemCost 50000 at position 2 gives 150000, shown formatted after "UGX ",
            // and qty becomes 3.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    // Before a loader fills cartItem, a selection changes nothing.
                    if (cartItem[0] != null) {
                        finalPrice.text = "UGX " + masikiniCore.formatCash(((cartItem[0]?.itemCost!!) * (position + 1)).toString())
                        cartItem[0]?.qty = (position + 1)
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>) {

                }
            }

            Log.e(TAG, "provider : " + provider + " id :" + itemId + " domain : " + domain)
            // An OutOfMemoryError while loading, for example from images, closes the whole host
            // activity rather than leaving a half-built screen.
            try {
                fetchDetails()
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                activity!!.finish()
            }


            slider.setCustomIndicator(pagerIndicator)

            // Pulling to refresh reloads everything through the same path; fetchDetails clears the
            // old slides and image list first.
            swiperefresh.setOnRefreshListener(
                    object : SwipeRefreshLayout.OnRefreshListener {
                        override fun onRefresh() {
                            try {
                                fetchDetails()
                            } catch (e: OutOfMemoryError) {
                                e.printStackTrace()
                                activity!!.finish()
                            }

                        }
                    }
            )


            if (fromWishlist) {
                addToWishlist.setBackgroundTintList(ColorStateList.valueOf(context!!.resources.getColor(R.color.colorAccent)))
            }

            // Needs a logged-in user; otherwise it opens the login flow. Null or number-format
            // failures inside the wishlist call are only printed.
            addToWishlist.setOnClickListener {
                if (fromWishlist) {
                    masikiniCore.showToast("Item already added to wishlist")
                } else {
                    if (masikiniCore.isUserLoggedIn) {

                        try {
                            productUtilities.addToWishlist(masikiniCore, progressDialog, cartItem, this@ProductDetails,
                                    addToWishlist)
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    } else {
                        masikiniCore.Login(context!!)
                    }
                }
            }

            // Checks run in this order: login, then a shipping cost of exactly 0.0 (meaning a
            // quotation is needed), then a price label of "UGX 0" (shown as out of stock). Only
            // then does addToCart run.
            addToCart.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (masikiniCore.isUserLoggedIn) {
                        if (cartItem[0]?.shipping == 0.0) {
                            masikiniCore.showToast("Please request for a qoutation by sending this product link to care@shop.example")
                        } else {
                            if (price.text == "UGX 0") {
                                masikiniCore.showToast(R.string.stock0)
                            } else {
                                addToCart()
                            }

                        }
                    } else {
                        masikiniCore.Login(context!!)
                    }
                }
            }
            )

            // Applies the same login, quotation and zero-price checks as add-to-cart before
            // calling buyNow.
            buyNow.setOnClickListener {
                if (masikiniCore.isUserLoggedIn) {
                    if (cartItem[0]?.shipping == 0.0) {
                        masikiniCore.showToast("Please request for a qoutation by sending this product link to care@shop.example")
                    } else {
                        if (price.text == "UGX 0") {
                            masikiniCore.showToast(R.string.stock0)
                        } else {
                            buyNow()
                        }
                    }

                } else {
                    masikiniCore.Login(context!!)
                }
            }

            share.setOnClickListener {
                // Needs cartItem[0] with name, provider, id and domain, which fetchDetails fills
                // in. A tap before that (still loading, or the load failed) does nothing.
                if (cartItem[0] != null) {
                    productUtilities.handleSharing(cartItem[0]!!.itemName!!, cartItem[0]!!.provider!!, cartItem[0]!!.itemId!!,
                            context!!, cartItem[0]!!.domain!!)
                }
            }
            // Passes provider, id and domain from the loaded cart item to the contact helper.
            contactButton.setOnClickListener {
                productUtilities.handleContact(masikiniCore, cartItem[0]!!.provider!!, cartItem[0]!!.itemId!!,
                        context!!, cartItem[0]!!.domain!!)
            }

        }

        return view
    }

    /**
     * Ignores which slide was tapped and sends the full image list. When there are no images yet,
     * nothing opens.
     */
    override fun onSliderClick(slider: BaseSliderView) {
        Log.e(TAG, "click detected")
        if (null != sImage) {
            if (sImage!!.size > 0) {
                val intent = Intent(getContext(), Slider::class.java)
                val bundle = Bundle()
                bundle.putStringArrayList("images", sImage)
                intent.putExtras(bundle)
                getContext()!!.startActivity(intent)
            }
        }
    }

    /**
     * Stops the slider's automatic cycling so it does not keep running after the fragment is
     * paused or destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        slider.stopAutoCycle()
    }

    override fun onPause() {
        super.onPause()
        slider.stopAutoCycle()
        Log.e(TAG, "prduct details fragment on pause called")
    }


    /**
     * Without variations, the item goes straight to the cart. eBay items go in only while ebaySet
     * is true. For taobao and tmall, VariationFragmet is opened with false as its buy flag,
     * replacing the container and adding to the "main" back stack. Any other provider with
     * hasVariations set does nothing.
     */
    private fun addToCart() {
        if (hasVariations[0]) {
            when (provider) {
                "ebay", "ebayuk", "ebayus" -> if (ebaySet) {
                    productUtilities.addToCart(masikiniCore, cartItem[0]!!, provider!!, activity!!,
                            getContext()!!, coordinatorLayout)
                } else if (available) {
                    masikiniCore.showToast("Please select variations")
                } else {
                    masikiniCore.showToast("Item Unavailable")
                }
                "taobao", "tmall" -> {

                    // chinaObject[0] must already be filled by the China loader; before that, the
                    // !! throws.
                    fragment = VariationFragmet.newInstance(chinaObject[0]!!, cartItem, false,
                            provider!!)
                    (getContext() as FragmentActivity).supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("main").commit()
                    Log.e("Product Details", "" + chinaObject[0].toString())
                }
            }
        } else {
            productUtilities.addToCart(masikiniCore, cartItem[0]!!, provider!!, activity!!,
                    getContext()!!, coordinatorLayout)
        }
    }


    /**
     * Mirrors addToCart but ends in checkout. The only difference on the taobao/tmall path is the
     * true buy flag passed to VariationFragmet.
     */
    private fun buyNow() {

        if (!hasVariations[0]) {
            productUtilities.buy(masikiniCore, getContext()!!, cartItem[0]!!, provider!!)
        } else {
            when (provider) {
                "ebay", "ebayuk", "ebayus" -> if (ebaySet) {
                    productUtilities.buy(masikiniCore, getContext()!!, cartItem[0]!!, provider!!)
                } else if (available) {
                    masikiniCore.showToast("Please select variations")
                } else {
                    masikiniCore.showToast("Item Unavailable")
                }
                "taobao", "tmall" -> {
                    fragment = VariationFragmet.newInstance(chinaObject[0]!!, cartItem, true,
                            provider!!)
                    (getContext() as FragmentActivity).supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack("main").commit()
                    Log.e(TAG, "" + chinaObject[0].toString())
                }
            }
        }

    }

    /**
     * method for fetching details for the presented provider
     */
    private fun fetchDetails() {
        Log.e("fetch details ", "" + provider!!)

        try {
            // Clears the old slides and image URLs so a refresh does not append duplicates to the
            // previous load.
            slider.removeAllSliders()
            sImage!!.clear()

            // The provider picks both the origin label and the loader. All Amazon variants share
            // getAmazonDetails, and all eBay variants share getEbaydetails.
            when (provider) {
                "taobao", "tmall" -> {
                    source.text = "China"
                    productUtilities.getChinadetails(masikiniCore, this, slider, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, itemId, variations_lay,
                            hasVariations, chinaObject, swiperefresh, moreWebView, contactView)

                }
                "amazonuk" -> {
                    source.text = "UK"
                    productUtilities.getAmazonDetails(this, masikiniCore, slider, itemId!!, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, variations_lay,
                            swiperefresh, amazonResults, domain!!, selectVariationsLabel, contactView)
                }
                "amazonus" -> {
                    source.text = "USA"
                    productUtilities.getAmazonDetails(this, masikiniCore, slider, itemId!!, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, variations_lay,
                            swiperefresh, amazonResults, domain!!, selectVariationsLabel, contactView)
                }
                "amazon" -> {
                    source.text = "USA"
                    productUtilities.getAmazonDetails(this, masikiniCore, slider, itemId!!, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, variations_lay,
                            swiperefresh, amazonResults, domain!!, selectVariationsLabel, contactView)
                }
                "ebayuk" -> {
                    source.text = "UK"
                    // A null first argument means the origin label is already set here; only the
                    // empty-provider case passes the source view for the loader to fill.
                    productUtilities.getEbaydetails(null, masikiniCore, this@ProductDetails, slider, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, itemId!!,
                            ebay_variations_lay, hasVariations, ebayObject, swiperefresh, ebayRecycler, contactView)
                }
                "ebayus" -> {
                    source.setText("US")
                    productUtilities.getEbaydetails(null, masikiniCore, this@ProductDetails, slider, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, itemId!!,
                            ebay_variations_lay, hasVariations, ebayObject, swiperefresh, ebayRecycler, contactView)
                }
                "ebay" -> {
                    source.setText("US")
                    productUtilities.getEbaydetails(null, masikiniCore, this@ProductDetails, slider, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, itemId!!,
                            ebay_variations_lay, hasVariations, ebayObject, swiperefresh, ebayRecycler, contactView)
                }
                "" -> {
                    // With an empty provider the origin is not known here, so the source TextView
                    // is handed to the eBay loader.
                    productUtilities.getEbaydetails(source, masikiniCore, this@ProductDetails, slider, progress, cartItem, title, price,
                            shipping, finalPrice, shippingperiod, description,
                            buttonLayout, sImage!!, addToWishlist, select, detailsLayout, provider!!, itemId!!,
                            ebay_variations_lay, hasVariations, ebayObject, swiperefresh, ebayRecycler, contactView)
                }
                else -> {
                    // An unknown provider only logs; the screen keeps whatever the views showed
                    // before, and the slides are already cleared.
                    Log.e(TAG, "no provider " + provider)
                }
            }
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

    }


    /**
     * replaces the slider images with the given image
     * @param image
     */
    fun setVariationImage(image: String) {
        // Replaces every slide with the single variation image. sImage is left unchanged, so a tap
        // still opens the full product gallery.
        slider.removeAllSliders()
        productUtilities.addSlide(slider, this@ProductDetails, arrayListOf(image))
    }


    /**
     * marks the selected variation as not set
     */
    fun setUnavailable() {
        // Makes the eBay buttons show a toast instead of proceeding until a later setDetails call
        // finds stock.
        ebaySet = false
    }


    /**
     * method used to map data to the cart item and setting data to front end
     * @param variationData data of the selected variation
     * @param image         selected image from variations
     * @param productVariations variations for the selected product
     */
    fun setDetails(variationData: VarList, data: Results, image: String, finalString: String,
                   productVariations: HashMap<String, String>) {
        // Stores the chosen variation map in its toString form, for example {Color=Red, Size=M},
        // as the cart item's variations text.
        cartItem[0]?.variations = productVariations.toString()

        val cartModel = cartItem[0]
        if (image != "" && cartModel != null) {
            cartModel.itemImage = image
        }

        // Writes the variation's costs into the cart item; a null finalCost throws here before any
        // view changes.
        cartModel?.itemCost = variationData.finalCost!!
        cartModel?.initialCost = variationData.initialCost
        cartModel?.tax = variationData.tax
        cartModel?.commission = variationData.commission

        val format = NumberFormat.getNumberInstance()
        price.text = "UGX " + format.format(variationData.initialCost)
        finalPrice.text = "UGX " + format.format(variationData.finalCost)
        // Shipping is shown as finalCost minus initialCost. For example, 120000 minus 100000 gives
        // 20000, formatted with the default locale's grouping after "UGX ".
        shipping.text = "UGX " + format.format((variationData.finalCost!! - variationData.initialCost!!).toLong())
        val qty = ArrayList<String>()
        // For stock n, the picker gets "1" through "n". For example, stock 3 gives "1","2","3";
        // then buying is enabled again.
        val quantityAvailable = variationData.quantityAvailable!!
        if (quantityAvailable > 0) {
            for (i in 0 until quantityAvailable) {

                qty.add((i + 1).toString())
            }

            val adapter = ArrayAdapter(activity!!, R.layout.spinner_center, qty)
            adapter.setDropDownViewResource(R.layout.spinner_center)
            spinner.adapter = adapter
            spinner.setSelection(0)
            ebaySet = true
            available = true
        } else {

            // With zero or negative stock, the previous quantity adapter stays, the total reads
            // "Item Unavailable", and both flags block the eBay cart and buy paths.
            spinner.setSelection(0)
            finalPrice.text = "Item Unavailable"
            available = false
            ebaySet = false
        }

        Log.e("set details", "cart item $cartModel")
    }

    companion object {

        private var pdActivity: WeakReference<ProductDetails>? = null
        /**
         * Log tag shared by this fragment's log calls.
         */
        internal val TAG = "Details"

        /**
         * Leaves out the "wish" key, so the fragment behaves as not opened from the wishlist.
         */
        fun newInstance(itemId: String, provider: String, domain: String): ProductDetails {
            val fragment = ProductDetails()
            val bundle = Bundle()
            bundle.putString("itemId", itemId)
            bundle.putString("provider", provider)
            bundle.putString("domain", domain)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Also stores the wishlist flag, which onCreate reads into fromWishlist.
         */
        fun newInstance(itemId: String, provider: String, domain: String, fromWishlist: Boolean): ProductDetails {
            val fragment = ProductDetails()
            val bundle = Bundle()
            bundle.putString("itemId", itemId)
            bundle.putString("provider", provider)
            bundle.putString("domain", domain)
            bundle.putBoolean("wish", fromWishlist)
            fragment.arguments = bundle
            return fragment
        }
    }

}
