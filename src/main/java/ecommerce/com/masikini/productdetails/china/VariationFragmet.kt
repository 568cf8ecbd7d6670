/*
 * Shows a product's variations as one label and one spinner each, and turns the chosen options
 * into a cart entry. Picking an option may reload the image. When combinations exist, the picked
 * option ids are joined into a key and looked up in varCombinations, which sets the price, the
 * stock and the quantity list. The quantity spinner works out the total from the matched cost.
 * Proceed checks stock, quantity and every variation, then fills cartItem[0] and hands it to
 * ProductUtilities to buy or add to the cart. newInstance writes the arguments, and onCreate reads
 * them before onCreateView uses them.
 */
package ecommerce.com.masikini.productdetails.china

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ProductUtilities
import ecommerce.com.masikini.realmmodels.CartModel
import ecommerce.com.masikini.retrofit.models.taobao.ChinaResults
import ecommerce.com.masikini.retrofit.models.taobao.OptionItem
import ecommerce.com.masikini.retrofit.models.taobao.VarList
import ecommerce.com.masikini.retrofit.models.taobao.VariationsItem
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.io.Serializable
import java.text.NumberFormat

class VariationFragmet : Fragment() {

    /**
     * Holds the inflated layout across onCreateView calls, so views and listeners are built only
     * once and later calls return the same view.
     */
    internal var view: View? = null
    internal var result: ChinaResults? = null
    internal var cartItem: Array<CartModel>? = null
    internal var buyNow = false
    internal var provider: String? = null
    internal var title: TextView? = null
    internal var price: TextView? = null
    internal var priceLabel: TextView? = null
    internal var qty: TextView? = null
    internal var total: TextView? = null

    internal var image: ImageView? = null
    private var progress: ProgressBar? = null
    internal var spinnerLayout: LinearLayout? = null
    /**
     * Indexes here match the spinner ids and the slots of variationString.
     */
    internal var variations: ArrayList<VariationsItem>? = null
    internal var options: List<OptionItem>? = null
    /**
     * Maps keys such as ";id1;id2;" to the price and stock of one option combination; setDetails
     * searches it.
     */
    internal var varCombinations: HashMap<String, VarList>? = null
    /**
     * The combination matched by the latest lookup, or null when nothing matches; the quantity
     * listener and proceed both need it non-null.
     */
    internal var variationData: VarList? = null
    internal var formatter = NumberFormat.getNumberInstance()
    /**
     * Holds one selected option id per variation index, null until that variation is picked;
     * setDetails joins it into the lookup key.
     */
    internal var variationString: Array<String?>? = null
    internal var proceed: Button? = null
    internal var masikiniCore: MasikiniApplicationCore? = null
    internal var productUtilities: ProductUtilities? = null
    /**
     * Path of the image last requested; it becomes the image of the CartModel.
     */
    private var tempImage: String? = null
    internal var builder: Picasso.Builder? = null
    /**
     * The one image loader of this screen, built from builder in onCreateView and shut down in
     * onDestroy.
     */
    private var picasso: Picasso? = null
    private var qtySpinner: Spinner? = null
    internal var qtySpinnerAdapter: ArrayAdapter<String>? = null
    /**
     * Backs qtySpinnerAdapter; setDetails edits this list in place and then notifies the adapter.
     */
    private val spinnerData = ArrayList<String>()
    internal var spinnerArrayAdapter: ArrayAdapter<String>? = null
    /**
     * finalCost of the matched combination; proceed reads it with !!, so a match must have
     * happened first.
     */
    private var priceTemp:Int?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the keys written by newInstance; a different type under "array" or "item" makes
        // the casts throw.
        if (arguments != null) {
            result = arguments!!.get("array") as ChinaResults
            cartItem = arguments!!.get("item") as Array<CartModel>
            buyNow = arguments!!.getBoolean("buyNow")
            provider = arguments!!.getString("provider")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.e(TAG, result.toString())
        (activity as AppCompatActivity).supportActionBar!!.setTitle("Variations")

        // Runs only on the first call, while view is still null.
        if (view == null) {
            view = inflater.inflate(R.layout.variation_layout, container, false)
            title = view!!.findViewById(R.id.title) as TextView
            price = view!!.findViewById(R.id.price) as TextView
            qty = view!!.findViewById(R.id.qty) as TextView
            total = view!!.findViewById(R.id.total) as TextView
            priceLabel = view!!.findViewById(R.id.price_label) as TextView
            image = view!!.findViewById(R.id.image) as ImageView
            progress = view!!.findViewById(R.id.progress) as ProgressBar
            spinnerLayout = view!!.findViewById(R.id.spinner_view) as LinearLayout
            proceed = view!!.findViewById(R.id.proceed) as Button
            qtySpinner = view!!.findViewById(R.id.spinner) as Spinner

            masikiniCore = MasikiniApplicationCore(context!!)
            productUtilities = ProductUtilities()

            // Zero fraction digits; only the quantity listener uses this, while setDetails formats
            // with formatter.
            val numberFormat = NumberFormat.getNumberInstance()
            numberFormat.maximumFractionDigits = 0

            title!!.text = result!!.title

            price!!.text = "Please select Item options"

            //Set item image
            builder = Picasso.Builder(context!!)
            builder!!.listener(object : Picasso.Listener {
                override fun onImageLoadFailed(
                    picasso: Picasso,
                    uri: Uri,
                    e: Exception
                ) {
                    e.printStackTrace()
                }
            })
            // Takes the first image, swaps "600x600" for "100x100" and prefixes "http:"; images
            // must have at least one entry or [0] throws.
            tempImage = "http:" + result!!.images!![0].replace("600x600".toRegex(),"100x100")
            picasso = builder!!.build()
            picasso!!.load("http:" + result!!.images!![0].replace("600x600".toRegex(), "100x100"))
                .placeholder(R.drawable.loadingimage).fit().into(image)

            //setting spinner data
            spinnerData.add("Select Quantity")
            qtySpinnerAdapter = ArrayAdapter(
                activity!!,
                android.R.layout.simple_spinner_dropdown_item,
                spinnerData
            )
            qtySpinner!!.adapter = qtySpinnerAdapter
            // Position i equals quantity i, because entry 0 is the prompt. For example, finalCost
            // 12000 at position 3 shows "UGX 36000" with locale grouping. Position 0 shows "-".
            qtySpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>,
                    view: View,
                    i: Int,
                    l: Long
                ) {
                    if (variationData != null) {
                        if (i == 0) {
                            total!!.text = "-"
                        } else {
                            total!!.text = "UGX " + numberFormat.format((variationData!!.finalCost!! * i).toLong())
                        }
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>) {

                }
            }

            variations = result!!.variations
            varCombinations = result!!.varCombinations

            // One slot per variation, filled as options are picked.
            variationString = arrayOfNulls(variations!!.size)
            for (i in variations!!.indices) {
                val tv = TextView(context)
                tv.text = variations!![i].title
                tv.gravity = Gravity.CENTER
                tv.setPadding(5, 5, 5, 5)
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                spinnerLayout!!.addView(tv)

                // Overwritten on each pass, so after the loop it holds the options of the last
                // variation.
                options = variations!![i].option
                val spinner = Spinner(context)
                // The loop index is the spinner id, so proceed can find each spinner again with
                // findViewById(i).
                spinner.id = i
                spinner.gravity = Gravity.CENTER
                spinner.setPadding(25, 0, 25, 0)


                val spinnerData = ArrayList<String>()
                // "-" sits at position 0 as the not-picked marker, so option positions are shifted
                // by one and the listener subtracts 1. Options whose text is null get no entry.
                spinnerData.add("-")
                for (oi in options!!) {
                    if (oi.option != null) {
                        spinnerData.add(oi.option!!)
                    }
                }
                spinnerArrayAdapter = ArrayAdapter(context!!, R.layout.spinner, spinnerData)
                spinner.adapter = spinnerArrayAdapter
                // finalI ties the listener to this variation's index.
                val finalI = i
                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View,
                        position: Int,
                        id: Long
                    ) {
                        Log.e(TAG, "variation : " + finalI + "\nspinner position " + position)
                        // Selecting "-" does nothing, so the id chosen earlier stays in
                        // variationString.
                        if (position - 1 >= 0) {
                            Log.e(TAG, "spinner position-1 " + (position - 1))
                            // Missing data or a bad index is printed and the selection is ignored.
                            try {
                                setImage(finalI, position - 1)
                                if (varCombinations != null) {
                                    setDetails(finalI, position - 1)
                                }
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                            } catch (e: IndexOutOfBoundsException) {
                                e.printStackTrace()
                            }

                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>) {

                    }
                }
                spinnerLayout!!.addView(spinner)
            }

            // Shared by every click; entries are overwritten by variation name on each attempt.
            val stringVariations = HashMap<String, String>()
            proceed!!.setOnClickListener {
                // "0" is the stock shown for a matched combination with no units.
                if (qty!!.text == "0") {
                    masikiniCore!!.showToast("Item unavailable. Please try different item options")
                } else if (qtySpinner!!.selectedItemPosition == 0) {
                    masikiniCore!!.showToast("Please select quantity")
                } else {
                    var varSelected = true
                    val variationNames = result!!.variationNames
                    // Checks every spinner, so one "Select Variation" toast may show for each
                    // unpicked variation; the map is still filled before the check.
                    for (i in variations!!.indices) {
                        val variationSpinner = view!!.findViewById(i) as Spinner
                        // variationNames is read at the same index as variations.
                        stringVariations[variationNames!![i]] = variationSpinner.selectedItem.toString()
                        if (variationSpinner.selectedItem.toString() == "-") {
                            masikiniCore!!.showToast("Select Variation")
                            varSelected = false
                        }
                    }

                    if (varSelected) {
                        if (variationData != null) {
                            // Replaces the first slot of the passed array. The quantity is the
                            // spinner position, and the variations are stored as the map's
                            // toString text.
                            cartItem!![0] = CartModel(
                                result!!.itemId!!,
                                masikiniCore!!.getPref("username"),
                                result!!.title!!,
                                tempImage!!,
                                result!!.itemUrl!!,
                                priceTemp!!.toDouble(),
                                qtySpinner!!.selectedItemPosition,
                                "android",
                                provider!!,
                                stringVariations.toString(),
                                variationData!!.initialCost,
                                variationData!!.commission,
                                result!!.tax,
                                result!!.shipping
                            )


                            Log.e(
                                TAG,
                                " " + result!!.itemId + "\n" + result!!.title + "\n" + tempImage + "\n" + result!!.itemUrl + "\n" + priceTemp
                            )

                            // buyNow, taken from the arguments, picks between buy and addToCart
                            // with the same entry.
                            if (buyNow) {
                                productUtilities!!.buy(masikiniCore!!, context!!, cartItem!![0], provider!!)
                            } else {
                                productUtilities!!.addToCart(masikiniCore!!,cartItem!![0],provider!!,activity!!,context!!)
                            }

                        } else {
                            Log.e(TAG, "No variation data")
                        }
                    }
                }
            }
        }
        return view
    }

    /**
     * Stops the Picasso instance built in onCreateView once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        picasso?.shutdown()
    }

    /**
     * Acts only when the result has colour images and the option has a link. "30x30" and "40x40"
     * become "100x100", getTextInBrackets pulls the path out, and it is loaded with "http:". The
     * progress bar hides on success; on error it stays visible.
     */
    fun setImage(finalI: Int, position: Int) {
        val option = variations!![finalI].option
        if (result!!.isHasColorImages) {
            val link = option!![position].link

            if (link != null) {
                tempImage = productUtilities!!.getTextInBrackets(
                    link.replace("30x30".toRegex(), "100x100")
                    .replace("40x40".toRegex(), "100x100")
                )
                progress!!.visibility = View.VISIBLE
                picasso!!.load("http:" + tempImage!!)
                    .fit()
                    .into(image, object : Callback {
                        override fun onSuccess() {
                            progress!!.visibility = View.GONE
                        }

                        override fun onError(e: Exception) {

                        }
                    })
            }
        }
    }

    /**
     * Stores the picked id for variation finalI, then rebuilds the whole key from every slot. Ids
     * "12" and "34" give ";12;34;". A slot never picked adds "null", as in ";12;null;", so until
     * all variations are picked the key matches only if such a key exists.
     */
    fun setDetails(finalI: Int, position: Int) {
        val option = variations!![finalI].option
        val variationMap = HashMap<String, String>()

        try {
            variationString!![finalI] = (option!![position].id)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        var finalValue = ";"
        for (i in variationString!!.indices) {
            finalValue += variationString!![i] + ";"
        }
        Log.e("final string", " $finalValue")
        var isMatchFound = false
        // Only an exact key match counts; the matched key is kept in variationMap under "true".
        for (key in varCombinations!!.keys) {
            if (key == finalValue) {
                variationMap[true.toString()] = key
                isMatchFound = true
            }
        }
        // A match sets the price, the stock text and the quantity choices; no match clears them
        // all.
        if (isMatchFound) {
            spinnerData.clear()
            spinnerData.add("Select Quantity")
            variationData = varCombinations!![variationMap["true"]]
            priceTemp = variationData!!.finalCost
            priceLabel!!.visibility = View.VISIBLE
            price!!.text = "UGX " + formatter.format(variationData!!.finalCost)
            qty!!.text = variationData!!.stock.toString()

            spinnerData.clear()
            spinnerData.add("Select Quantity")
            // Stock n gives entries "1" to "n" after the prompt, and one unit is pre-selected. For
            // example, stock 3 gives ["Select Quantity","1","2","3"] with position 1 and a total
            // of one unit's cost.
            if (variationData!!.stock!! > 0) {
                for (i in 0 until variationData!!.stock!!) {
                    spinnerData.add("" + (i + 1))
                }
                qtySpinner!!.setSelection(1)
                total!!.text = "UGX " + formatter.format(variationData!!.finalCost)
            } else {
                // Zero or negative stock leaves only the prompt, so proceed stops at the qty "0"
                // or quantity check.
                qtySpinner!!.setSelection(0)
            }
            // The spinner takes the rebuilt list, keeping the selection just made.
            qtySpinnerAdapter!!.notifyDataSetChanged()

            Log.e("match found ", variationMap["true"].toString() + "\n" + variationData!!.toString())
        } else {
            // With variationData null, the quantity listener and proceed skip their cost work.
            variationData = null
            priceLabel!!.visibility = View.GONE
            price!!.text = "Item unavailable. Please try different item options"
            qty!!.text = "-"
            total!!.text = "-"
            Log.e(TAG, "no match")
        }

    }


    companion object {

        internal var TAG = "Details"
        /**
         * Packs the arguments under the keys onCreate reads; the result and the cart array go in
         * as Serializable.
         */
        fun newInstance(
            result: ChinaResults,
            cartItem: Array<CartModel?>,
            buyNow: Boolean,
            provider: String
        ): VariationFragmet {
            Log.e(TAG, result.toString())
            val fragment = VariationFragmet()
            val args = Bundle()
            args.putSerializable("array", result as Serializable)
            args.putSerializable("item", cartItem as Serializable)
            args.putBoolean("buyNow", buyNow)
            args.putString("provider", provider)
            fragment.arguments = args
            return fragment
        }

    }


}
