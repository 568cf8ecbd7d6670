/*
 * Carries one Amazon product as delivered in a reply: identity, images, price, stock, and a cost
 * breakdown of initial cost, commission, tax and shipping beside finalCost. Every field is
 * nullable, so a key absent from the JSON simply stays null. Nested parts whose layout varies are
 * kept as raw JSON rather than typed classes.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AmazonResults : Serializable {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("itemId")
    @Expose
    var itemId: String? = null

    @SerializedName("image")
    @Expose
    var image: String? = null

    /**
     * The JSON key image_ maps here; price_ maps to price2 the same way.
     */
    @SerializedName("image_")
    @Expose
    var image2: String? = null

    @SerializedName("url")
    @Expose
    var url: String? = null

    @SerializedName("price")
    @Expose
    var price: Double? = null

    @SerializedName("prime")
    @Expose
    var prime: Boolean? = null

    /**
     * A fractional value such as 2.5 fails to parse into this Int.
     */
    @SerializedName("stock")
    @Expose
    var stock: Int? = null

    @SerializedName("condition")
    @Expose
    var condition: String? = null

    @SerializedName("parentASIN")
    @Expose
    var parentASIN: String? = null

    @SerializedName("price_")
    @Expose
    var price2: Double? = null

    @SerializedName("discount")
    @Expose
    var discount: Int? = null

    @SerializedName("size")
    @Expose
    var size: String? = null

    /**
     * Left as JsonElement so an object, array or primitive all parse; callers must pick it apart
     * themselves, as with variations and imageSets.
     */
    @SerializedName("features")
    @Expose
    var features: JsonElement? = null

    @SerializedName("shippingDays")
    @Expose
    var shippingDays: String? = null

    @SerializedName("variations")
    @Expose
    var variations: JsonElement? = null

    @SerializedName("finalCost")
    @Expose
    var finalCost: Double? = null

    @SerializedName("imageSets")
    @Expose
    var imageSets: JsonElement? = null

    @SerializedName("initialCost")
    @Expose
    var initialCost: Double? = null

    @SerializedName("commission")
    @Expose
    var commission: Double? = null

    @SerializedName("tax")
    @Expose
    var tax: Double? = null

    @SerializedName("shipping")
    @Expose
    var shipping: Double? = null
}
