/*
 * Gson model of a single eBay item: title, description, images, cost breakdown and variation data.
 * Pricing for each combination sits in varCombinations, a map from string key to VarList, while
 * variations carries the pictures and name-value specifics. The price is held privately as a
 * Double and is reached only through getPrice and the two setPrice overloads.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.HashMap

class Results : Serializable {

    @Expose
    @SerializedName("commission")
    var commission: Double? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("finalCost")
    var finalCost: Int = 0

    @SerializedName("image")
    var image: String? = null

    @SerializedName("images")
    var images: List<String>? = null

    @Expose
    @SerializedName("initialCost")
    var initialCost: Double? = null

    @SerializedName("hasVariations")
    var isHasVariations: Boolean = false
    @SerializedName("itemId")
    var itemId: String? = null
    /**
     * "price" and "price_" are separate JSON keys: this Double takes the first, and price2 takes
     * the second.
     */
    @SerializedName("price")
    private var price: Double = 0.0
    @SerializedName("price_")
    var price2: Int = 0
    @SerializedName("provider")
    var provider: String? = null

    @Expose
    @SerializedName("shipping")
    var shipping: Double? = null

    @SerializedName("shippingDays")
    var shippingDays: String? = null
    @Expose
    @SerializedName("tax")
    var tax: Double? = null
    @SerializedName("title")
    var title: String? = null
    @SerializedName("url")
    var url: String? = null
    @SerializedName("varCombinations")
    var varCombinations: HashMap<String, VarList>? = null

    @SerializedName("variations")
    var variations: Variations? = null


    /**
     * Widens an integer price, so setPrice(12) stores 12.0 and getPrice then returns 12.0.
     */
    fun setPrice(price: Int) {
        this.price = price.toDouble()
    }

    fun setPrice(price: Double) {
        this.price = price
    }

    fun getPrice(): Double {
        return price
    }

    override fun toString(): String {
        return "Results{" +
                "price_ = '" + price + '\'' +
                ",image = '" + image + '\'' +
                ",images = '" + images + '\'' +
                ",finalCost = '" + finalCost + '\'' +
                ",description = '" + description + '\'' +
                ",title = '" + title + '\'' +
                ",varCombinations = '" + varCombinations + '\'' +
                ",url = '" + url + '\'' +
                ",itemId = '" + itemId + '\'' +
                ",provider = '" + provider + '\'' +
                ",hasVariations = '" + isHasVariations + '\'' +
                ",price = '" + price + '\'' +
                ",variations = '" + variations + '\'' +
                ",shippingDays = '" + shippingDays + '\'' +
                '}'
    }
}
