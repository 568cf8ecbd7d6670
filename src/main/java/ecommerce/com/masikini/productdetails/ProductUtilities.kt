/*
 * Loads product details for several store providers over Retrofit, fills the product screen with
 * the results, and sends cart, buy, wishlist, contact and share actions for the item shown. Each
 * fetch method shows its progress bar, enqueues a provider call and, in the callback, writes the
 * parsed result into one-element arrays supplied by the caller (cartItem, amResult, chinaObject,
 * ebayObject, hasVariations) so the screen can read them later. The fetch methods then fill the
 * slider, prices, description and variation picker, and store the item in Realm as a recent item.
 * buy, addToCart and addToWishlist work from the CartModel that a successful fetch has placed in
 * cartItem[0], so a fetch has to succeed before they can send anything. Amazon results can hold a
 * JSON object or a JSON array in the same field, so small Gson helpers turn either shape into
 * typed models.
 */
package ecommerce.com.masikini.productdetails

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.slider.library.SliderLayout
import com.squareup.picasso.Picasso
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.ms.square.android.expandabletextview.ExpandableTextView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ebay.EbayVariationAdapter
import ecommerce.com.masikini.realmmodels.CartModel
import ecommerce.com.masikini.retrofit.models.amazon.AmazonResponse
import ecommerce.com.masikini.retrofit.models.amazon.AmazonResults
import ecommerce.com.masikini.retrofit.models.amazon.ImageSet
import ecommerce.com.masikini.retrofit.models.amazon.Variation
import ecommerce.com.masikini.retrofit.models.amazon.VariationAttribute
import ecommerce.com.masikini.retrofit.models.ebay.EbayResponse
import ecommerce.com.masikini.retrofit.models.taobao.ChinaResults
import ecommerce.com.masikini.retrofit.models.taobao.Taobao
import ecommerce.com.masikini.user.UserUtils
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import io.realm.Realm
import io.realm.Sort

import java.text.NumberFormat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds no fields; every view, result holder and core service comes in as a parameter, so an
 * instance can be created anywhere, as setVariationListener does for its JSON helpers.
 */
class ProductUtilities internal constructor() {

    //get amazon product details
    internal fun getAmazonDetails(productDetails: ProductDetails,
                                  masikiniCore: MasikiniApplicationCore,
                                  slider: SliderLayout,
                                  itemId: String, progress: ProgressBar,
                                  cartItem: Array<CartModel?>,
                                  title: TextView,
                                  price: TextView,
                                  shipping: TextView,
                                  finalPrice: TextView,
                                  shippingperiod: TextView,
                                  description: ExpandableTextView,
                                  buttonLayout: LinearLayout,
                                  sImage: ArrayList<String>,
                                  addToWishlist: FloatingActionButton,
                                  select: TextView, detailsLayout: RelativeLayout,
                                  provider: String, variations_lay: RelativeLayout,
                                  swiperefresh: SwipeRefreshLayout,
                                  amResult: Array<AmazonResults?>, domain: String,
                                  selectVariationsLabel: TextView, contactView: LinearLayout) {

        // The progress bar is hidden again in both onResponse and onFailure, and the swipe refresh
        // spinner is stopped there as well.
        progress.visibility = View.VISIBLE
        // domain is passed to the detail request with itemId, and amazonResponse later stores it
        // in the CartModel and hands it to the variation listener.
        val amazon_details = masikiniCore.masikiniNetworkCall.amazonDetail(itemId, domain)
        try {
            // Retrofit on Android delivers these callbacks on the main thread by default, which is
            // why they can update the views directly.
            amazon_details.enqueue(object : Callback<AmazonResponse> {
                override fun onResponse(call: Call<AmazonResponse>, response: Response<AmazonResponse>) {
                    progress.visibility = View.GONE
                    swiperefresh.isRefreshing = false
                    try {
                        // A missing body or status throws NullPointerException, which the catch
                        // below turns into a retry toast. A false status only hides the spinners
                        // and leaves the detail layouts hidden.
                        if (response.body()!!.status!!) {

                            val result = response.body()!!.amazonResults
                            // The result is stored for the caller before the views are filled, so
                            // amResult[0] is set even when amazonResponse throws partway through.
                            amResult[0] = result!!

                            amazonResponse(productDetails, masikiniCore, slider,
                                    cartItem, title, price, shipping, finalPrice,
                                    shippingperiod, description, sImage,
                                    select, provider, variations_lay, result,
                                    domain, selectVariationsLabel, contactView)

                            // The action buttons and details layout become visible only after
                            // amazonResponse returns without throwing. On a parse error they stay
                            // hidden.
                            buttonLayout.visibility = View.VISIBLE
                            addToWishlist.visibility = View.VISIBLE
                            detailsLayout.visibility = View.VISIBLE


                        }


                    } catch (npe: NullPointerException) {
                        // Parsing and number formatting errors are treated as a reason to retry
                        // instead of crashing the screen.
                        npe.printStackTrace()
                        masikiniCore.showToast(R.string.retry)
                    } catch (nfe: NumberFormatException) {
                        nfe.printStackTrace()
                        masikiniCore.showToast(R.string.retry)
                    }
                }

                override fun onFailure(call: Call<AmazonResponse>, t: Throwable) {
                    try {
                        progress.visibility = View.GONE
                        swiperefresh.isRefreshing = false
                        Log.e("Product Utilities", "Call failed ")
                        t.printStackTrace()
                        // A call cancelled by the caller also lands in onFailure. The toast is
                        // skipped in that case, so only real network failures ask the user to
                        // retry.
                        if (!amazon_details.isCanceled) {
                            masikiniCore.showToast(R.string.retry)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }


            })
        } catch (ex: Exception) {
            ex.printStackTrace()
            masikiniCore.showToast("Connection Error")
        }
    }

    /**
     * Fills every detail view from one Amazon result. The steps run in order: collect image URLs,
     * build slides, format prices, set features, wire variations, then build the cart item and
     * save it to recents. A null in any required field throws NullPointerException, which
     * getAmazonDetails catches.
     */
    private fun amazonResponse(productDetails: ProductDetails,
                               masikiniCore: MasikiniApplicationCore,
                               slider: SliderLayout, cartItem: Array<CartModel?>,
                               title: TextView, price: TextView, shipping: TextView,
                               finalPrice: TextView, shippingperiod: TextView,
                               description: ExpandableTextView,
                               sImage: ArrayList<String>, select: TextView,
                               provider: String, variations_lay: RelativeLayout,
                               result: AmazonResults,
                               domain: String, selectV: TextView, contact_view: LinearLayout) {
        Log.e("Prod utilities", "response method")
        // imageSets is kept as a raw JsonElement because it can be a single object or an array.
        // Each shape is checked below and parsed with its own helper.
        val images = result.imageSets


        // The primary image always goes first in sImage, so it becomes the first slide and also
        // the cart image.
        val primaryImage = result.image2
        sImage.add(primaryImage!!)

        // For an array, each set that has a largeImage adds its URL in array order. Sets without
        // one are skipped.
        if (images!!.isJsonArray) {

            val list = imageSetArray(images)
            if (list!!.size > 0)
                for (set in list) {
                    if (set.largeImage != null) {
                        val large = set.largeImage
                        val url = large!!.url

                        sImage.add(url!!)
                    }
                }

        }

        // Both checks are plain ifs, but a JsonElement is never both an object and an array. JSON
        // null or a primitive adds no extra images here.
        if (images.isJsonObject) {

            val set = imageSetObject(images)
            if (set!!.largeImage != null) {
                val large = set.largeImage
                val url = large!!.url

                sImage.add(url!!)
            }

        }

        // sImage is only appended to in this class, so URLs from an earlier load remain in it
        // unless the caller clears the list before fetching again.
        addSlide(slider, productDetails, sImage)


        // NumberFormat uses the device locale and drops fractions. For example, 125000.6 shows as
        // "125,001" under an English locale.
        val format = NumberFormat.getNumberInstance()
        format.maximumFractionDigits = 0

        title.text = result.title

        // A price of exactly zero shows "UGX 0" and reveals the contact view, which leads to
        // handleContact for a quotation.
        if (result.price2!! == 0.toDouble()) {
            price.text = "UGX 0"

            contact_view.visibility = View.VISIBLE
        } else {

            price.text = "UGX ${format.format(result.price2!!)}"
        }

        if (result.finalCost == 0.toDouble()) {
            shipping.text = "UGX 0"
            finalPrice.text = "UGX 0"
        } else {
            // Shipping is shown as the difference between final cost and item price. For example,
            // finalCost 150000 and price2 120000 give "UGX 30,000", and final price shows "UGX
            // 150,000".
            shipping.text = "UGX ${format.format(result.finalCost!! - result.price2!!)}"
            finalPrice.text = "UGX ${format.format(result.finalCost!!)}"
        }

        shippingperiod.text = result.shippingDays
        // The description is the string form of features with every square bracket removed. A list
        // printed as [Soft, Blue] becomes "Soft, Blue".
        if (result.features != null) {
            val feat = result.features
            var list = feat!!.toString()
            list = list.replace("\\[".toRegex(), "")
            list = list.replace("\\]".toRegex(), "")

            description.text = list
        }

        val variations = result.variations
        // A single variation object is wrapped in a one-element list so both shapes reach
        // setVariationListener as an ArrayList<Variation>. That keeps vars[0] there from ever
        // indexing an empty list.
        if (variations!!.isJsonObject) {
            val vars = variationObject(variations)
            val list = ArrayList<Variation>(1)
            list.add(vars!!)

            setVariationListener(list, productDetails.context,
                    provider, variations_lay, domain, selectV)

        } else if (variations.isJsonArray) {

            val list = variationArray(variations)

            // An empty variation array leaves the variations layout hidden and sets no click
            // listener.
            if (list!!.size > 0) {

                setVariationListener(list, productDetails.context,
                        provider, variations_lay, domain, selectV)
            }

        }

        //set cart object
        cartItem[0] = CartModel(result.itemId!!, masikiniCore.getPref("username"),
                result.title!!, primaryImage, result.url!!, result.finalCost!!,
                "android", provider, "", domain, result.initialCost, result.commission,
                result.tax, result.shipping)
        // The quantity starts at 1 for the cart item built from this result. buy and addToCart
        // later send cartItem.qty to the server.
        cartItem[0]!!.qty = 1

        // An OutOfMemoryError while saving to Realm is caught here, so a failed recents write does
        // not stop the screen from loading.
        try {
            addToRecents(cartItem[0])
        } catch (ex: OutOfMemoryError) {
            ex.printStackTrace()
        }

    }


    /**
     * Shows the variations row and attaches a VariationClickListener that receives the raw result,
     * typed as Any. Only a provider string containing "amazon" treats result as an
     * ArrayList<Variation> and builds the label. For other providers, such as the eBay call that
     * passes an EbayResponse, only the row and listener are set.
     */
    private fun setVariationListener(result: Any,
                                     context: Context?, provider: String,
                                     variations_lay: RelativeLayout,
                                     domain: String, selectV: TextView? = null) {
        variations_lay.visibility = View.VISIBLE


        if (provider.contains("amazon")) {

            val vars = result as ArrayList<Variation>

            // Only the first variation is read for the label, so its attribute names stand for
            // every variation.
            val firstVariation = vars[0]
            val attributes = firstVariation.variationAttributes

            // desArray is filled only when varAtt is a JSON object or array. With any other
            // shape (JSON null or a primitive) it stays empty, and the label stays "".
            var desArray = ArrayList<VariationAttribute>()

            val varAtt = attributes?.variationAttribute
            if (varAtt!!.isJsonObject) {

                // A fresh ProductUtilities is created only to reach the Gson helpers. The class
                // has no state, so any instance gives the same result.
                val att = ProductUtilities().variationAttObject(varAtt)
                desArray = ArrayList(1)
                desArray.add(att!!)

            } else if (varAtt.isJsonArray) {

                desArray = ProductUtilities().variationAttArray(varAtt)!!

            }

            // i counts the attributes so that the last name gets no trailing "/". Names Color and
            // Size give "Color/Size".
            var i = 0
            var label = ""

            // join attribute names with "/" for the selection label
            for (attribute in desArray) {
                if (i == desArray.size - 1) {

                    label = label + attribute.name
                } else {
                    label = label + attribute.name + "/"
                }
                i++
            }

            // selectV is optional; the eBay path passes none and leaves the label unchanged.
            selectV?.text = label
        }


        // The listener gets the same result object, domain and layout, so tapping the row works
        // from the data shown here.
        variations_lay.setOnClickListener(
                VariationClickListener(provider,
                result, domain,
                context, variations_lay))

    }

    /**
     * Overload for Tmall/Taobao results. It makes the row visible and hands the cart holder to
     * ChinaVariationClickListener, which can then change the cart item that buy and addToCart
     * send.
     */
    private fun setVariationListener(result: ChinaResults,
                                     context: Context?, provider: String,
                                     variationsLay: RelativeLayout,
                                     cartItem: Array<CartModel?>) {

        variationsLay.visibility = View.VISIBLE
        variationsLay.setOnClickListener(
                ChinaVariationClickListener(provider, result, cartItem, context))

    }

    //JSON Data Converters
    private fun variationObject(data: JsonElement): Variation? {

        // Gson reads the element into the Type supplied by VariationObjectType. A JSON null yields
        // null, which the caller's !! turns into a NullPointerException.
        val type = VariationObjectType().type

        return Gson().fromJson(data, type)
    }

    /**
     * Turns a JSON array of image sets into a list, using the Type from ImageSetArrayType so Gson
     * builds ImageSet elements and not generic maps.
     */
    private fun imageSetArray(data: JsonElement): ArrayList<ImageSet>? {

        val type = ImageSetArrayType().type

        return Gson().fromJson(data, type)
    }

    /**
     * Used when imageSets is a single JSON object and not an array.
     */
    private fun imageSetObject(data: JsonElement): ImageSet? {

        val type = ImageSetObjectType().type

        return Gson().fromJson(data, type)
    }

    /**
     * Counterpart of variationObject for the array shape of the variations field.
     */
    private fun variationArray(data: JsonElement): ArrayList<Variation>? {

        val type = VariationArrayType().type

        return Gson().fromJson(data, type)
    }

    /**
     * Public so the variation click handling can reuse the same parsing for a single attribute
     * object.
     */
    fun variationAttObject(data: JsonElement): VariationAttribute? {

        val type = VariationAttributeObjectType().type

        return Gson().fromJson(data, type)
    }

    /**
     * Array form of variationAttObject. The caller applies !!, so a JSON null here becomes a
     * NullPointerException.
     */
    fun variationAttArray(data: JsonElement): ArrayList<VariationAttribute>? {

        val type = VariationAttributeArrayType().type

        return Gson().fromJson(data, type)
    }

    //get chinese product details
    internal fun getChinadetails(masikiniCore: MasikiniApplicationCore,
                                 productDetails: ProductDetails,
                                 slider: SliderLayout, progress: ProgressBar,
                                 cartItem: Array<CartModel?>,
                                 title: TextView, price: TextView, shipping: TextView,
                                 finalPrice: TextView, shippingperiod: TextView,
                                 description: ExpandableTextView,
                                 buttonLayout: LinearLayout,
                                 sImage: ArrayList<String>,
                                 addToWishlist: FloatingActionButton,
                                 select: TextView, detailsLayout: RelativeLayout,
                                 provider: String, itemId: String?,
                                 variations_lay: RelativeLayout,
                                 hasVariations: BooleanArray,
                                 chinaObject: Array<ChinaResults?>,
                                 swiperefresh: SwipeRefreshLayout,
                                 moreWebView: WebView,
                                 contactView: LinearLayout) {
        // The request depends on provider: "tmall" and "taobao" each use their own detail call.
        // Any other value leaves call null, and call!! then throws inside the try, so the outer
        // catch shows the "Connection Error" toast.
        progress.visibility = View.VISIBLE
        var call: Call<Taobao>? = null
        if (provider == "tmall")
            call = masikiniCore.masikiniNetworkCall.tmallDetail(itemId!!)
        else if (provider == "taobao")
            call = masikiniCore.masikiniNetworkCall.taobaoDetail(itemId!!)

        try {

            call!!.enqueue(object : Callback<Taobao> {
                override fun onResponse(call: Call<Taobao>, response: Response<Taobao>) {
                    progress.visibility = View.GONE
                    swiperefresh.isRefreshing = false
                    try {
                        if (response.body()!!.isStatus) {

                            val results = response.body()!!.results

                            //save product results object
                            chinaObject[0] = results!!

                            // The request itemId fills in for a missing one in the response, so
                            // the cart item built below still gets an id.
                            if (results.itemId == null && itemId != null) {
                                results.itemId = itemId
                            }

                            // A null images list throws NullPointerException here, which the outer
                            // catch turns into a retry toast.
                            if (results.images!!.isNotEmpty()) {
                                try {
                                    // strip the size suffix from each image link
                                    for (aSImage in results.images!!) {
                                        var image = aSImage
                                        // Each link loses its last 10 characters. If the shortened
                                        // link ends in "g" it is used as is; otherwise two more
                                        // characters go. A 30-character link therefore keeps 20
                                        // characters, or 18 if the 20th is not "g".
                                        image = image.substring(0, image.length - 10)
                                        if (image.substring(image.length - 1) == "g") {
                                            sImage.add("http:$image")
                                        } else {
                                            image = image.substring(0, image.length - 2)
                                            sImage.add("http:$image")
                                        }
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                    // A link too short to trim throws
                                    // StringIndexOutOfBoundsException. The first raw link is then
                                    // added with the "http:" prefix, after any links already
                                    // added.
                                    sImage.add("http:" + results.images!![0])
                                }

                            }

                            addSlide(slider, productDetails, sImage)

                            val format = NumberFormat.getNumberInstance()
                            format.maximumFractionDigits = 0

                            title.text = results.title

                            // Here price and finalCost are compared to the Int 0, but the same
                            // rules apply as on the Amazon path: zero price reveals the contact
                            // view and zero final cost shows "UGX 0" twice.
                            if (results.price == 0) {
                                price.text = "UGX 0"

                                contactView.visibility = View.VISIBLE
                            } else {
                                price.text = "UGX " + format.format(results.price)
                            }

                            if (results.finalCost == 0) {
                                shipping.text = "UGX 0"
                                finalPrice.text = "UGX 0"
                            } else {
                                shipping.text = "UGX " + format.format(results.finalCost - results.price)
                                finalPrice.text = "UGX " + format.format(results.finalCost)
                            }

                            shippingperiod.text = results.shippingDays

                            var desc = ""
                            var i = 0
                            // Each description entry is followed by a newline, so entries "a" and
                            // "b" become "a\nb\n".
                            while (i < results.description!!.size) {
                                desc = desc + results.description!![i] + "\n"
                                i++
                            }
                            description.text = desc

                            // The cart image is the first slide URL with "600x600" replaced by
                            // "150x150". With no images, getOrElse supplies an empty string
                            // instead of throwing.
                            cartItem[0] = CartModel(results.itemId!!,
                                    masikiniCore.getPref("username"), results.title!!,
                                    sImage.getOrElse(0) { "" }.replace("600x600".toRegex(), "150x150"), results.itemUrl!!,
                                    results.finalCost.toDouble(), 1, "android", provider, "", results.initialCost,
                                    results.commission, results.tax, results.shipping)

                            // hasVariations[0] is set only when the list exists and is non-empty,
                            // so the caller can tell the user to pick a variation first.
                            if (results.variations != null) {
                                if (results.variations!!.size > 0) {
                                    hasVariations[0] = true
                                    setVariationListener(results,
                                            productDetails.context, provider, variations_lay, cartItem)
                                }

                            }


                            //add to recents
                            try {
                                addToRecents(cartItem[0])
                            } catch (ex: OutOfMemoryError) {
                                ex.printStackTrace()
                            }


                            // The extra-details page address is built from provider and the
                            // moreDetails link. JavaScript is enabled before loadUrl so the page
                            // can run its scripts.
                            val link = results.moreDetails
                            val url = "https://www.marketly.example/mobile/more-details.php?provider=$provider&link=$link"
                            Log.e("web url", "" + url)
                            val ws = moreWebView.settings

                            // enable javascript
                            ws.javaScriptEnabled = true
                            moreWebView.loadUrl(url)

                            moreWebView.visibility = View.VISIBLE


                            // As on the Amazon path, the actions appear only once all of the above
                            // has run without throwing.
                            buttonLayout.visibility = View.VISIBLE
                            addToWishlist.visibility = View.VISIBLE
                            detailsLayout.visibility = View.VISIBLE

                        }

                    } catch (npe: NullPointerException) {
                        npe.printStackTrace()
                        masikiniCore.showToast(R.string.retry)
                    } catch (nfe: NumberFormatException) {
                        nfe.printStackTrace()
                        masikiniCore.showToast(R.string.retry)
                    }
                }

                // A failed call hides both spinners and logs the message. This path shows no
                // toast.
                override fun onFailure(call: Call<Taobao>, t: Throwable) {
                    try {
                        progress.visibility = View.GONE
                        swiperefresh.isRefreshing = false
                        Log.e("Product Utilities", "Call failed " + t.message)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }


            })
        } catch (ex: Exception) {
            ex.printStackTrace()
            masikiniCore.showToast("Connection Error")
        }

    }


    /**
     * Loads eBay details into the same views as the other providers. The whole EbayResponse is
     * stored in ebayObject[0] because the variation adapter and listener need more than the
     * results part. source is optional and shows "US" or "UK" depending on the provider in the
     * result.
     */
    internal fun getEbaydetails(source: TextView?, masikiniCore: MasikiniApplicationCore,
                                productDetails: ProductDetails,
                                slider: SliderLayout, progress: ProgressBar,
                                cartItem: Array<CartModel?>, title: TextView,
                                price: TextView, shipping: TextView,
                                finalPrice: TextView, shippingperiod: TextView,
                                description: ExpandableTextView,
                                buttonLayout: LinearLayout, sImage: ArrayList<String>,
                                addToWishlist: FloatingActionButton, select: TextView,
                                detailsLayout: RelativeLayout, provider: String,
                                itemId: String,
                                variations_lay: RelativeLayout, hasVariations: BooleanArray,
                                ebayObject: Array<EbayResponse?>, swiperefresh: SwipeRefreshLayout,
                                ebayRecycler: RecyclerView, contactView: LinearLayout) {
        progress.visibility = View.VISIBLE
        val call = masikiniCore.masikiniNetworkCall.ebayDetail(itemId)
        try {

            call.enqueue(object : Callback<EbayResponse> {
                override fun onResponse(call: Call<EbayResponse>, response: Response<EbayResponse>) {
                    swiperefresh.isRefreshing = false
                    progress.visibility = View.GONE
                    try {
                        if (response.body()!!.isStatus) {


                            val results = response.body()!!.results
                            // ebayObject[0] is assigned before any view is filled, so it holds the
                            // response even if a later step throws.
                            ebayObject[0] = response.body()!!

                            // The region label is cosmetic, so any error while setting it is
                            // ignored and loading continues.
                            try {
                                when (results?.provider) {
                                    "ebay", "ebayus" -> source?.text = "US"
                                    "ebayuk" -> source?.text = "UK"
                                }
                            } catch (ex: Exception) {

                            }
                            // The main image is added first, then the extra images in order, so
                            // sImage[0] used for the cart below is always this main image.
                            sImage.add(results!!.image!!)

                            if (results.images!!.size > 0)
                                for (str in results.images!!)
                                    sImage.add(str)

                            addSlide(slider, productDetails, sImage)

                            val format = NumberFormat.getNumberInstance()
                            format.maximumFractionDigits = 0

                            title.text = results.title

                            // Same pricing rules as the other providers: zero price shows the
                            // contact view, and shipping is finalCost minus price2.
                            if (results.price2 == 0) {
                                price.text = "UGX 0"

                                contactView.visibility = View.VISIBLE
                            } else {
                                price.text = "UGX " + format.format(results.price2)
                            }

                            if (results.finalCost == 0) {
                                shipping.text = "UGX 0"
                                finalPrice.text = "UGX 0"
                            } else {
                                shipping.text = "UGX " + format.format(results.finalCost - results.price2)
                                finalPrice.text = "UGX " + format.format(results.finalCost)
                            }

                            shippingperiod.text = results.shippingDays
                            description.text = results.description

                            cartItem[0] = CartModel(results.itemId!!,
                                    masikiniCore.getPref("username"), results.title!!,
                                    sImage[0], results.url!!, results.finalCost.toDouble(), 1, "android",
                                    provider, "", results.initialCost, results.commission,
                                    results.tax, results.shipping)

                            // Recents are saved before variations are wired up, so the item is
                            // stored whether or not it has variations.
                            try {
                                addToRecents(cartItem[0])
                            } catch (ex: OutOfMemoryError) {
                                ex.printStackTrace()
                            }

                            // Items with variations get an EbayVariationAdapter in the recycler,
                            // which needs a layout manager before it can show rows. ebaySet is
                            // reset to false at the same time.
                            if (results.isHasVariations) {
                                hasVariations[0] = true
                                productDetails.ebaySet = false

                                val adapter = EbayVariationAdapter(productDetails, results)

                                val llmanager = LinearLayoutManager(productDetails.context)
                                ebayRecycler.layoutManager = llmanager

                                ebayRecycler.adapter = adapter

                                // The domain is empty and no label view is passed. Unless provider
                                // contains "amazon", this only shows the row and sets the click
                                // listener.
                                setVariationListener(ebayObject[0]!!, productDetails.context, provider, variations_lay, "")

                            }




                            buttonLayout.visibility = View.VISIBLE
                            addToWishlist.visibility = View.VISIBLE
                            detailsLayout.visibility = View.VISIBLE


                        }


                    } catch (nfe: NumberFormatException) {
                        // The catch order differs from the other callbacks, but both branches do
                        // the same thing: log and show a retry toast.
                        nfe.printStackTrace()
                        masikiniCore.showToast(R.string.retry)
                    } catch (npe: NullPointerException) {
                        npe.printStackTrace()
                        masikiniCore.showToast(R.string.retry)
                    }
                }

                override fun onFailure(call: Call<EbayResponse>, t: Throwable) {
                    try {
                        progress.visibility = View.GONE
                        swiperefresh.isRefreshing = false
                        // Unlike the other fetches, a failed eBay call always asks the user to
                        // check the connection.
                        masikiniCore.showToast(R.string.please_check_your_internet)
                        Log.e("Product Utilities", "Call failed " + t.message)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }

                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
            masikiniCore.showToast("Connection Error")
        }

    }



    private fun setDetails() {}

    //Add product images to slider
    fun addSlide(slider: SliderLayout, productDetails: ProductDetails, sImage: ArrayList<String>) {

        // One slide is created per URL in list order, each loading through Picasso and sending
        // clicks to productDetails.
        for (i in 0 until sImage.size) {
            val textSliderView = DefaultSliderView(productDetails.context)
            textSliderView.picasso = Picasso.get()
            textSliderView
                    .image(sImage[i])
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(productDetails)

            // An IllegalArgumentException from addSlider is ignored, so one bad slide does not
            // stop the remaining images from being added.
            try {
                slider.addSlider(textSliderView)
            } catch (ex: IllegalArgumentException) {
            }

        }
    }

    /**
     * Sends a buy-now request for the given cart item, or opens login when no user is signed in.
     * The progress dialog is handed to BuyCallback along with the cart item.
     */
    fun buy(masikiniCore: MasikiniApplicationCore, context: Context,
            cartItem: CartModel, provider: String) {

        if (masikiniCore.isUserLoggedIn) {

            val progress = ProgressDialog(context)
            progress.setMessage("Please wait...")
            progress.show()

            Log.e("item id", "" + cartItem.itemId!!)
            Log.e("server extras", "commission : " + cartItem.commission + "tax : " + cartItem.tax + "shipping : " + cartItem.shipping + "initial cost"
                    + cartItem.initialCost)
            Log.e("buy", "user " + masikiniCore.getPref("username")
                    + "\ncost " + cartItem.itemCost + "\n id " + cartItem.itemId
                    + "\nname " + cartItem.itemName
                    + "\nimage " + cartItem.itemImage + "\nsource " + cartItem.source
                    + "\nvariations " + cartItem.variations + "\nprovider " + provider + "\n qty " + cartItem.qty)

            // A null field hit by !! throws before the request is enqueued. The dialog is then
            // dismissed here, because no callback will run.
            try {

                masikiniCore
                        .masikiniNetworkCall
                        .buy_now(cartItem.itemId!!, masikiniCore.getPref("username"),
                                cartItem.itemName!!, cartItem.itemImage!!,
                                cartItem.itemUrl!!, cartItem.itemCost.toString(), cartItem.qty.toString(),
                                "android_2.9.5", provider, cartItem.variations!!,
                                cartItem.initialCost, cartItem.commission, cartItem.tax, cartItem.shipping,
                                masikiniCore.getPref("token"))
                        .enqueue(BuyCallback(progress, cartItem, masikiniCore, context))
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
                masikiniCore.showToast(R.string.retry)
                progress.dismiss()
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
                masikiniCore.showToast(R.string.retry)
                progress.dismiss()
            }

        } else {

            masikiniCore.Login(context)

        }
    }

    /**
     * Returns the text between the first "(" and the first ")". For example, "img(abc).jpg" gives
     * "abc". With no "(" the result starts at index 0. A missing ")", or one before the "(", makes
     * substring throw StringIndexOutOfBoundsException.
     */
    fun getTextInBrackets(imageURL: String): String {
        val firstI = imageURL.indexOf("(")
        val lastI = imageURL.indexOf(")")

        return imageURL.substring(firstI + 1, lastI)
    }


    //ADD TO CART
    //make call to add product to cart
    fun addToCart(masikiniCore: MasikiniApplicationCore, cartItem: CartModel,
                  provider: String, activity: FragmentActivity, context: Context,
                  coordinatorLayout: CoordinatorLayout? = null) {

        // Sending to the server needs a signed-in user, so otherwise login is opened and nothing
        // is sent.
        if (masikiniCore.isUserLoggedIn) {

            //progress dialog for show progress
            val progress: ProgressDialog
            progress = ProgressDialog(context)

            //Snack bar instance
            var snackbar: Snackbar? = null

            //set progress properties
            progress.setMessage("Adding to cart...")
            progress.show()

            //build snack bar with a cart action
            if (coordinatorLayout != null) {
                // The snackbar is built only when a coordinator layout is given. Otherwise
                // AddToCartCallback receives null.
                snackbar = Snackbar.make(coordinatorLayout, "Go to cart", Snackbar.LENGTH_LONG)
                        .setAction("OK", AddToCartClickListener(activity))
            }

            Log.e("adding cart", "cost " + cartItem.itemCost + "\n id " + cartItem.itemId
                    + "\nname " + cartItem.itemName
                    + "\nimage " + cartItem.itemImage + "\nsource " + cartItem.source
                    + "\nvariations " + cartItem.variations + "\nprovider " + provider + "\n qty " + cartItem.qty)
            Log.e("server extras", "commission : " + cartItem.commission + "tax : " + cartItem.tax +
                    "shipping : " + cartItem.shipping + "initial cost" + cartItem.initialCost)

            try {


                // Unlike buy, itemCost and source are sent here, and the quantity goes as a
                // string.
                masikiniCore
                        .masikiniNetworkCall
                        .add_to_cart(cartItem.itemId!!, masikiniCore.getPref("username"),
                                cartItem.itemName!!, cartItem.itemImage!!, cartItem.itemUrl!!,
                                cartItem.itemCost, cartItem.source!!, provider, cartItem.variations!!, cartItem.qty.toString(),
                                cartItem.initialCost, cartItem.commission, cartItem.tax, cartItem.shipping,
                                masikiniCore.getPref("token"))
                        .enqueue(AddToCartCallback(progress, snackbar, activity, masikiniCore, context))
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
                masikiniCore.showToast(R.string.retry)
                progress.dismiss()
            } catch (nfe: NumberFormatException) {
                nfe.printStackTrace()
                masikiniCore.showToast(R.string.retry)
                // dismiss is wrapped because it can throw IllegalStateException when the dialog's
                // window is no longer attached.
                try {
                    progress.dismiss()
                } catch (ise: IllegalStateException) {
                }

            }

        } else {
            masikiniCore.Login(context)
        }
    }


    /**
     * Posts the current cart item to the wishlist. cartItem[0] must already hold the item from a
     * successful detail fetch; if it or a required field is null, the NullPointerException branch
     * shows a retry toast and closes the dialog.
     */
    internal fun addToWishlist(masikiniCore: MasikiniApplicationCore,
                               progressDialog: ProgressDialog, cartItem: Array<CartModel?>,
                               context: ProductDetails, addToWishlist: FloatingActionButton) {

        progressDialog.setMessage("Adding to wishlist...")
        progressDialog.show()

        try {
            masikiniCore.masikiniNetworkCall.add_to_wishlist(
                    cartItem[0]!!.itemId!!, masikiniCore.getPref("username"),
                    cartItem[0]!!.itemName!!, cartItem[0]!!.itemImage!!, cartItem[0]!!.source!!,
                    cartItem[0]!!.provider!!, masikiniCore.getPref("token"))
                    .enqueue(AddToWishlistCallback(progressDialog, context, addToWishlist, masikiniCore))
        } catch (npe: NullPointerException) {
            npe.printStackTrace()
            masikiniCore.showToast(R.string.retry)
            progressDialog.dismiss()
        } catch (nfe: NumberFormatException) {
            nfe.printStackTrace()
            masikiniCore.showToast(R.string.retry)
            progressDialog.dismiss()
        }

    }


    //handle contacting support
    internal fun handleContact(masikiniCore: MasikiniApplicationCore,
                               productProvider: String, productID: String,
                               activity: Context, domain: String) {

        // Signed-out users are sent to login. Otherwise a contact page opens in the in-app WebView
        // with the user's details and a quotation request for this product.
        if (!masikiniCore.isUserLoggedIn) {

            masikiniCore.Login(activity)

        } else {

            var link: String? = ""
            val userDetails = masikiniCore.userDetails
            val androidOS = Build.VERSION.RELEASE
            // activity must be a FragmentActivity, because UserUtils is built from the cast and
            // any other Context throws ClassCastException.
            val deviceName = UserUtils(activity as FragmentActivity).getDeviceName()


            //get product link
            link = when (productProvider) {
                "amazonuk",
                "amazon" -> "https://marketly.example/details.php?p=" + productID
                "ebayuk" -> "https://marketly.example/details3.php?p=" + productID
                "ebayus",
                "ebay" -> "https://marketly.example/details3.php?p=" + productID
                "taobao" -> "https://marketly.example/productDetails2.php?p=" + productID
                "tmall" -> "https://marketly.example/productDetails3.php?p=" + productID
                else -> ""
            }

            val body = "Request Quotation :::: Product ID: $productID :::: Link: <a href=`$link`>$link</a>"

            // Uri.Builder encodes each query value, so the spaces, colons and markup in body reach
            // the page as a valid query string.
            val builder = Uri.Builder()
            builder.scheme("https")
                    .authority("www.marketly.example")
                    .appendPath("contact.php")
                    .appendQueryParameter("source", "android")
                    .appendQueryParameter("email", userDetails[1])
                    .appendQueryParameter("name", userDetails[0])
                    .appendQueryParameter("version", "2.9.5")
                    .appendQueryParameter("model", deviceName)
                    .appendQueryParameter("os", androidOS)
                    .appendQueryParameter("body", body)
            val finalUrl = builder.build().toString()
            masikiniCore.loadInAppWebView(finalUrl, "Contact Us", activity)
        }
    }


    /**
     * Opens the system share sheet with a plain-text message holding the title and a details link
     * for the provider. An unknown provider matches no branch and nothing opens.
     */
    internal fun handleSharing(productTitle: String, productProvider: String,
                               productID: String, activity: Context, domain: String) {
        Log.i("clicked", "")
        when (productProvider) {
            "amazonuk" -> {
                // Each branch differs only in page path and provider code in the link. The "tmall"
                // text carries no domain parameter.
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this item on Marketly")
                sendIntent.putExtra(Intent.EXTRA_TEXT, productTitle + " https://marketly.example/details.php?p=" +
                        productID + "&provider=amUk&domain=" + domain +
                        " Buy this and more via Marketly and pick it in Uganda")
                activity.startActivity(Intent.createChooser(sendIntent, "Share via..."))
            }
            "amazon" -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this item on Marketly")
                sendIntent.putExtra(Intent.EXTRA_TEXT, productTitle + " https://marketly.example/details.php?p=" +
                        productID + "&provider=am&domain=" + domain +
                        " Buy this and more via Marketly and pick it in Uganda")
                activity.startActivity(Intent.createChooser(sendIntent, "Share via..."))
            }
            "ebayuk" -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this item on Marketly")
                sendIntent.putExtra(Intent.EXTRA_TEXT, productTitle + " https://marketly.example/details3.php?p=" +
                        productID + "&provider=ek&domain=" + domain +
                        " Buy this and more via Marketly and pick it in Uganda")
                activity.startActivity(Intent.createChooser(sendIntent, "Share via..."))
            }
            "ebayus", "ebay" -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this item on Marketly")
                sendIntent.putExtra(Intent.EXTRA_TEXT, productTitle + " https://marketly.example/details3.php?p=" +
                        productID + "&provider=eb&domain=" + domain +
                        " Buy this and more via Marketly and pick it in Uganda")
                activity.startActivity(Intent.createChooser(sendIntent, "Share via..."))
            }
            "taobao" -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this item on Marketly")
                sendIntent.putExtra(Intent.EXTRA_TEXT, productTitle + " https://marketly.example/productDetails2.php?p=" +
                        productID + "&provider=ta&domain=" + domain +
                        "  Buy this and more via Marketly and pick it in Uganda")
                activity.startActivity(Intent.createChooser(sendIntent, "Share via..."))
            }
            "tmall" -> {
                val sendIntent = Intent(Intent.ACTION_SEND)
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out this item on Marketly")
                sendIntent.putExtra(Intent.EXTRA_TEXT, productTitle + " https://marketly.example/productDetails3.php?p=" +
                        productID + "&provider=tm  Buy this and more via Marketly and pick it in Uganda")
                activity.startActivity(Intent.createChooser(sendIntent, "Share via..."))
            }
        }

    }

    /*
      * save details to Recent Items
      *
      */
    private fun addToRecents(model: CartModel?) {
        // Keeps a list of recently viewed items in Realm. Nothing is written when model, its
        // itemId or its provider is null.
        if (model != null && model.itemId != null) {
            Log.e("recents image", model.itemImage)
            val realm_instance = Realm.getDefaultInstance()
            // Results are sorted newest first by curDate, so the last entry is the oldest viewed
            // item.
            val dbresults = realm_instance.where(CartModel::class.java)
                    .sort("curDate", Sort.DESCENDING).findAll()
            if (model.provider != null) {
                try {
                    realm_instance.beginTransaction()
                    //no need to filter
                    if (dbresults.size < 10) {
                        realm_instance.copyToRealmOrUpdate(model)
                        realm_instance.commitTransaction()
                        realm_instance.close()
                    } else {
                        //keep at most 10 recent items
                        dbresults.deleteLastFromRealm()
                        realm_instance.copyToRealmOrUpdate(model)
                        realm_instance.commitTransaction()
                        realm_instance.close()

                    }
                } catch (ex: Exception) {
                    // Any exception during the write is logged.
                    ex.printStackTrace()
                }

            }
        }
    }
}
