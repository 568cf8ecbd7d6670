/*
 * Builds a variation picker for one eBay-sourced product and sends the chosen variant to checkout
 * or the cart. onCreateView reads the EbayResponse stored by newInstance and onCreate, then adds
 * one labelled Spinner per variation attribute (ids 0, 1, …) plus a quantity spinner. Each
 * attribute selection runs setImage and then setDetails. Both write the chosen value into
 * variationString at that spinner's index. setDetails joins those values into a key, looks it up
 * in varCombinations, and on a match sets variationData, the price, the stock and the quantity
 * list. The proceed button reads every attribute spinner again, checks quantity and that no
 * spinner shows "-", then builds a CartModel from variationData and hands it to ProductUtilities.
 */
package ecommerce.com.masikini.productdetails.ebay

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
import ecommerce.com.masikini.retrofit.models.ebay.EbayResponse
import ecommerce.com.masikini.retrofit.models.ebay.NameValueListItem
import ecommerce.com.masikini.retrofit.models.ebay.Pictures
import ecommerce.com.masikini.retrofit.models.ebay.PicturesItem
import ecommerce.com.masikini.retrofit.models.ebay.Results
import ecommerce.com.masikini.retrofit.models.ebay.VarList
import ecommerce.com.masikini.retrofit.models.ebay.Variations
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.NumberFormat

/**
 * Holds the inflated view and all selection state in fields, so the listeners created in
 * onCreateView, setDetails and setImage share them through the fragment instance.
 */
class EbayVariationFragmet : Fragment() {
    internal var view: View? = null
    internal var result: EbayResponse? = null
    internal var cartItem: CartModel? = null
    /**
     * Combination matched by the last setDetails call; null until a match and set back to null
     * when a selection matches nothing. The quantity listener and the proceed button read it.
     */
    internal var variationData: VarList? = null
    /**
     * Picture URL of the last selected option that has its own picture set; proceed falls back to
     * data.image when it is still null.
     */
    internal var variationImage: String? = null
    internal var title: TextView? = null
    internal var price: TextView? = null
    internal var qty: TextView? = null
    internal var total: TextView? = null
    internal var priceLabel: TextView? = null
    internal var image: ImageView? = null
    internal var spinnerLayout: LinearLayout? = null
    internal var variations: Variations? = null
    /**
     * Values of the attribute being built in the spinner loop; if no entry of variationsList
     * matches the current name, it keeps the previous attribute's values.
     */
    internal var options: List<String>? = null
    internal var spinnerArrayAdapter: ArrayAdapter<String>? = null
    internal var qtySpinnerAdapter: ArrayAdapter<String>? = null
    internal var masikiniCore: MasikiniApplicationCore? = null
    internal var productUtilities: ProductUtilities? = null
    internal var proceed: Button? = null
    internal var buyNow: Boolean = false
    internal var provider: String? = null
    internal var variationsList: List<NameValueListItem>? = null
    /**
     * Formats with the default locale's grouping, so 150000 becomes "150,000" in an English
     * locale.
     */
    internal var formatter: NumberFormat = NumberFormat.getNumberInstance()
    /**
     * Replaced in onCreateView by the response's map. setDetails expects keys made of option
     * values in spinner order, joined by "_" with spaces removed, such as "Red_XLarge".
     */
    internal var varCombinations: HashMap<String, VarList>? = HashMap()
    internal var data: Results? = null
    private var progress: ProgressBar? = null
    private var qtySpinner: Spinner? = null
    /**
     * The one image loader of this screen, built in onCreateView and shut down in onDestroy.
     */
    private var picasso: Picasso? = null
    /**
     * Backing list of qtySpinnerAdapter. Index 0 is the "Select Quantity" prompt and index k holds
     * "k", so selectedItemPosition is used directly as the quantity.
     */
    private val spinnerData = ArrayList<String>()

    companion object {
        internal val TAG = "Details"
        // creates the fragment with its arguments
        fun newInstance(result: EbayResponse, buyNow: Boolean, provider: String): EbayVariationFragmet {
            val fragment = EbayVariationFragmet()
            val args = Bundle()
            args.putSerializable("array", result)
            args.putBoolean("buyNow", buyNow)
            args.putString("provider", provider)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // retrieving data from the bundle and storing it to local property
        if (arguments != null) {
            // Requires an "array" entry; the cast to the non-null EbayResponse type fails if the
            // entry is missing.
            result = arguments!!.get("array") as EbayResponse
            buyNow = arguments!!.getBoolean("buyNow")
            provider = arguments!!.getString("provider")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //Set toolbar title
        (activity as AppCompatActivity).supportActionBar!!.title = "Variations"

        // The view is kept in a field and returned as-is on later calls, so spinners and listeners
        // are built only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.variation_layout, container, false)

            //Initializing variables
            data = result?.results
            val builder = Picasso.Builder(context!!)
            // Load failures only print a stack trace; the image keeps whatever it showed before.
            builder.listener { _, _, exception -> exception.printStackTrace() }
            picasso = builder.build()
            title = view!!.findViewById<View>(R.id.title) as TextView
            price = view!!.findViewById<View>(R.id.price) as TextView
            priceLabel = view!!.findViewById<View>(R.id.price_label) as TextView
            qty = view!!.findViewById<View>(R.id.qty) as TextView
            total = view!!.findViewById<View>(R.id.total) as TextView
            image = view!!.findViewById<View>(R.id.image) as ImageView
            progress = view!!.findViewById<View>(R.id.progress) as ProgressBar
            spinnerLayout = view!!.findViewById<View>(R.id.spinner_view) as LinearLayout
            proceed = view!!.findViewById<View>(R.id.proceed) as Button
            qtySpinner = view!!.findViewById<View>(R.id.spinner) as Spinner
            masikiniCore = MasikiniApplicationCore(context!!)
            productUtilities = ProductUtilities()
            title!!.text = data!!.title
            price!!.text = "-"
            picasso!!.load(R.drawable.loadingimage).fit().into(image)

            //Append every option available in the nested arrays.
            variations = data!!.variations
            val variation = variations!!.variation
            // Label order and spinner ids come from the first variation's specifics; the values
            // offered for each label come from variationSpecificsSet, matched by name.
            val variationSpecifics = variation!![0].variationSpecifics
            val nameValueList = variationSpecifics!!.nameValueList
            variationsList = variations!!.variationSpecificsSet!!.nameValueList
            // One slot per attribute, all null at first; setDetails fills a slot with the selected
            // text for that spinner's index.
            variationString = arrayOfNulls(variationsList!!.size)
            this.varCombinations = result!!.results!!.varCombinations
            spinnerData.add("Select Quantity")
            qtySpinnerAdapter = ArrayAdapter(activity!!, R.layout.spinner_center, spinnerData)
            qtySpinner!!.adapter = qtySpinnerAdapter
            qtySpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // Does nothing until a combination has been matched. Otherwise the position is
                    // the quantity: with finalCost 50000, position 3 shows "UGX 150,000".
                    if (variationData != null) {
                        if (position == 0) {
                            total!!.text = "-"
                        } else {
                            total!!.text = ("UGX " + formatter.format(position * variationData!!.finalCost!!))
                        }
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }

            //For loop to get available options and set them in the spinner
            for (i in 0 until nameValueList!!.size) {
                //Spinner label
                val dynamicTextView = TextView(context)
                dynamicTextView.text = nameValueList[i].name
                dynamicTextView.gravity = Gravity.CENTER
                dynamicTextView.setPadding(5, 5, 5, 5)
                dynamicTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F)
                // add the TextView
                spinnerLayout!!.addView(dynamicTextView)

                //Setting available options to spinner adapter
                for (nameValueItem in variationsList!!) {
                    if (nameValueItem.name!! == nameValueList[i].name) {
                        options = nameValueItem.value
                    }
                }

                //Spinner class
                val dynamicSpinner = Spinner(context)
                // Small sequential ids let the listener loop and the proceed button find each
                // attribute spinner again with findViewById(i).
                dynamicSpinner.id = i
                dynamicSpinner.gravity = Gravity.CENTER
                dynamicSpinner.setPadding(25, 0, 25, 0)

                //add item under the label to index 0 of every spinner
                val itemList = ArrayList<String>()
                // "-" marks "nothing chosen". setDetails answers it with a prompt, and proceed
                // refuses to continue while any spinner shows it.
                itemList.add("-")
                for (item in options!!) {
                    itemList.add(item)
                }
                // The field is overwritten on each pass; after the loop it holds only the last
                // attribute's adapter.
                spinnerArrayAdapter = ArrayAdapter(context!!, R.layout.spinner, itemList)

                //set the data source to the spinner
                dynamicSpinner.adapter = spinnerArrayAdapter

                // add the view the layout
                spinnerLayout!!.addView(dynamicSpinner)
            }

            //for loop to set on item selected listener for each spinner
            for (b in 0 until variationsList!!.size) {
                val finalB = b
                val mySpinner: Spinner? = view!!.findViewById<View>(b) as Spinner
                if (mySpinner != null) {
                    mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>,
                            view: View,
                            position: Int,
                            id: Long
                        ) {
                            // Both calls store the selection in variationString[finalB]; setImage
                            // runs first so the picture updates even when no combination matches.
                            setImage(mySpinner, finalB)
                            setDetails(mySpinner, finalB)
                        }

                        override fun onNothingSelected(parent: AdapterView<*>) {

                        }
                    }
                } else {
                    Log.e(TAG, "Spinner null")
                }

            }

            //Put items in the hashmap
            val productVariations = HashMap<String, String>()

            //Proceed button onClick
            proceed!!.setOnClickListener {
                // Shows "0" after a match whose quantityAvailable is 0.
                if (qty!!.text == "0") {
                    masikiniCore!!.showToast("Item unavailable. Please try different item options")
                } else if (qtySpinner!!.selectedItemPosition == 0) {
                    masikiniCore!!.showToast("Please select quantity")
                } else {
                    //retrieving the selected items in the spinners
                    val spinnersCount = variationsList!!.size
                    for (i in 0 until spinnersCount) {
                        val currentSpinner = view!!.findViewById<View>(i) as Spinner
                        // Pairs attribute name i from variationsList with the text shown by the
                        // spinner whose id is i.
                        productVariations[variationsList!![i].name!!] =
                            currentSpinner.selectedItem.toString()
                    }
                    //checking if all the spinners has no default value
                    var checker = true
                    val names = ArrayList(productVariations.keys)
                    for (name in names) {
                        if (productVariations[name] == "-") {
                            checker = false
                        }
                    }
                    if (checker) {
                        //checking if there exits result before preparing cart model
                        if (variationData != null) {
                            if (variationImage == null) {
                                variationImage = data!!.image
                            }
                            // The variation text is the map's toString, e.g. "{Color=Red,
                            // Size=M}"; the pair order follows the HashMap, not the spinner order.
                            cartItem = CartModel(
                                data!!.itemId!!,
                                masikiniCore!!.getPref("username"),
                                data!!.title!!,
                                variationImage!!,
                                data!!.url!!,
                                variationData!!.finalCost!!.toDouble(),
                                qtySpinner!!.selectedItemPosition,
                                "android",
                                provider!!,
                                productVariations.toString(),
                                variationData!!.initialCost,
                                variationData!!.commission,
                                variationData!!.tax,
                                data!!.shipping
                            )
                            // buyNow, taken from the fragment arguments, chooses between direct
                            // purchase and adding to the cart.
                            if (buyNow) {
                                productUtilities!!.buy(masikiniCore!!, context!!, cartItem!!, provider!!)
                            } else {
                                productUtilities!!.addToCart(masikiniCore!!, cartItem!!, provider!!, activity!!, context!!)
                            }
                        } else {
                            Log.e(TAG, "No variation data")
                        }
                    } else {
                        masikiniCore!!.showToast("Please select variation")
                    }
                }
            }
        }
        return view
    }

    internal var variationString: Array<String?>? = null
    /**
     * Records the spinner's selection, rebuilds the lookup key from every slot, and updates price,
     * stock, quantity list and variationData according to whether varCombinations holds that key.
     */
    private fun setDetails(spinner: Spinner?, finalB: Int) {
        try {
            val variationMap = HashMap<String, String>()
            //variation name string
            var finalString = ""

            //get pattern together to check in the nested array
            if (spinner!!.selectedItem.toString() != null) {
                try {
                    variationString!![finalB] = spinner.selectedItem.toString()
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
            }
            for (word in variationString!!) {
                // A null slot adds the text "null". Each value is followed by "_", so two slots
                // "Red" and "X Large" give "Red_X Large_".
                finalString += word.toString() + "_"
            }
            //final lookup string with empty spaces removed
            finalString = Regex(" ").replace(finalString, "")
            Log.e("final string", finalString)
            //Finding the combination that matches the selected options
            var isMatchFound = false
            for (key in varCombinations!!.keys) {
                // The trailing "_" from the join is matched by appending "_" to the key. Keys are
                // unique, so at most one key matches.
                if ("${key}_" == finalString) {
                    isMatchFound = true
                    variationMap["true"] = key
                    Log.e("Varlist ", varCombinations!![key].toString())
                }
            }
            if (isMatchFound) {
                // The quantity list is rebuilt from scratch for each match, so stock counts from
                // earlier matches never remain.
                spinnerData.clear()
                spinnerData.add("Select Quantity")
                variationData = varCombinations!![variationMap["true"]]
                priceLabel!!.visibility = View.VISIBLE
                price!!.text = ("UGX " + formatter.format(variationData!!.finalCost))
                qty!!.text = variationData!!.quantityAvailable.toString()
                // With quantityAvailable 3 the list becomes "Select Quantity", "1", "2", "3".
                // Quantity 1 is preselected and the total shows one unit's price.
                if (variationData!!.quantityAvailable!! > 0) {
                    for (i in 0 until variationData!!.quantityAvailable!!) {
                        spinnerData.add((i + 1).toString())
                    }
                    qtySpinner!!.setSelection(1)
                    total!!.text = ("UGX " + formatter.format(variationData!!.finalCost))
                } else {
                    // With no stock only the placeholder remains; proceed then stops on qty
                    // showing "0".
                    qtySpinner!!.setSelection(0)
                }
                // The spinner takes the rebuilt list, keeping the selection just made.
                qtySpinnerAdapter!!.notifyDataSetChanged()
                Log.e(
                    "name ",
                    variationMap["true"] + "\n" + variationData!!.toString()
                )
            } else if (spinner.selectedItem.toString() == "-") {
                price!!.text = "Please select item options"
            } else {
                // Clearing variationData makes the proceed button log "No variation data" instead
                // of building a cart item, even if every spinner has a value.
                variationData = null
                spinnerData.clear()
                spinnerData.add("Select Quantity")
                qtySpinnerAdapter!!.notifyDataSetChanged()
                priceLabel!!.visibility = View.GONE
                price!!.text = "Item unavailable. Please try different item options."
                qty!!.text = "-"
                total!!.text = "-"
                Log.e(TAG, "no match")
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs once the fragment itself is destroyed, not just its view, which matches the cached
        // view being kept across view recreation.
        picasso?.shutdown()
    }

    /**
     * Scans every picture set of the product's variations for an entry whose
     * variationSpecificValue equals the option just picked. It loads that entry's first URL into
     * the image, and variationImage keeps the last match.
     */
    private fun setImage(spinner: Spinner?, finalB: Int) {
        try {
            variationString!![finalB] = spinner!!.selectedItem.toString()
            // Changing product image when the selected option has its own pictures
            variations!!.pictures!!.forEach { pictures: Pictures ->
                val variationSpecificPictureSet = pictures.variationSpecificPictureSet!!
                variationSpecificPictureSet.forEach { picturesItem: PicturesItem ->
                    if (variationString!![finalB] == picturesItem.variationSpecificValue) {
                        variationImage = picturesItem.pictureURL!!.get(0)
                        // The progress bar is shown for each matching load and hidden only in
                        // onSuccess.
                        progress!!.visibility = View.VISIBLE
                        picasso!!.load(variationImage).fit()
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
        } catch (e: NullPointerException) {
            // Missing picture data, or a match whose pictureURL list is empty, ends the scan
            // without changing the image.
            e.printStackTrace()
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }
}
