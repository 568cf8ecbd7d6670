/*
 * Holds one product's details as Gson reads them from JSON: cost, commission and tax figures,
 * title, links, image and description lists, and variant data in variations, variationNames and
 * varCombinations. Any key missing from the JSON leaves its field at its initializer: null for
 * objects, false for flags, and 0 for price and finalCost. Because it implements Serializable, it
 * can be written with Java serialization, for example as an Intent extra, as long as every value
 * it holds is serializable too.
 */
package ecommerce.com.masikini.retrofit.models.taobao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Arrays
import java.util.HashMap

class ChinaResults : Serializable {
    @SerializedName("commission")
    @Expose
    var commission: Double? = null

    @SerializedName("initialCost")
    @Expose
    var initialCost: Double? = null

    @SerializedName("shipping")
    @Expose
    var shipping: Double? = null

    @SerializedName("itemId")
    var itemId: String? = null

    @SerializedName("status")
    var isStatus: Boolean = false

    @SerializedName("has_color_images")
    var isHasColorImages: Boolean = false

    @SerializedName("finalCost")
    var finalCost: Int = 0

    @SerializedName("more_details")
    var moreDetails: String? = null

    /**
     * Filled from the JSON key price_, not price; as an Int, a fractional JSON number such as 12.5
     * makes parsing fail instead of being rounded.
     */
    @SerializedName("price_")
    var price: Int = 0

    @SerializedName("discount")
    var discount: String? = null

    @SerializedName("no_color_images")
    var isNoColorImages: Boolean = false

    @SerializedName("title")
    var title: String? = null

    @SerializedName("itemUrl")
    var itemUrl: String? = null

    /**
     * Each VarList value holds the prices, stock and validity for one combination, looked up by
     * its string key.
     */
    @SerializedName("varCombinations")
    var varCombinations: HashMap<String, VarList>? = null

    @SerializedName("tax")
    @Expose
    var tax: Double? = null

    @SerializedName("shippingDays")
    var shippingDays: String? = null

    @SerializedName("images")
    var images: ArrayList<String>? = null

    @SerializedName("description")
    var description: ArrayList<String>? = null

    @SerializedName("variations")
    var variations: ArrayList<VariationsItem>? = null

    /**
     * Kept as an array, so toString prints it through Arrays.toString, which lists the elements or
     * prints null when the array is absent.
     */
    @SerializedName("variation_names")
    var variationNames: Array<String>? = null

    /**
     * Builds a debug string that leaves out the Double fields initialCost, commission, shipping
     * and tax; each '\''.toString() just appends a quote character as text.
     */
    override fun toString(): String {
        return "ChinaResults{" +
                "price=" + price +
                ", hasColorImages=" + isHasColorImages +
                ", images=" + images +
                ", finalCost=" + finalCost +
                ", description=" + description +
                ", discount='" + discount + '\''.toString() +
                ", itemId='" + itemId + '\''.toString() +
                ", title='" + title + '\''.toString() +
                ", varCombinations=" + varCombinations +
                ", moreDetails='" + moreDetails + '\''.toString() +
                ", noColorImages=" + isNoColorImages +
                ", variationNames=" + Arrays.toString(variationNames) +
                ", variations=" + variations +
                ", shippingDays='" + shippingDays + '\''.toString() +
                ", itemUrl='" + itemUrl + '\''.toString() +
                ", status=" + isStatus +
                '}'.toString()
    }
}
