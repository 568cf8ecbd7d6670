/*
 * Describes one variant combination of a product, as read by Gson into the values of
 * ChinaResults.varCombinations. Every field is a nullable boxed type, so an absent key stays null
 * and can be told apart from a real zero or false. Several prices arrive as strings, while price_
 * and finalCost are Ints, so callers must convert before doing any arithmetic across them.
 */
package ecommerce.com.masikini.retrofit.models.taobao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VarList : Serializable {
    @SerializedName("initialCost")
    @Expose
    var initialCost: Double? = null

    @SerializedName("shipping")
    @Expose
    var shipping: Double? = null

    @SerializedName("skuId")
    @Expose
    var skuId: String? = null

    @SerializedName("properties")
    @Expose
    var properties: String? = null

    @SerializedName("oversold")
    @Expose
    var oversold: Boolean? = null

    @SerializedName("valid")
    @Expose
    var valid: Boolean? = null

    @SerializedName("tagPrice")
    @Expose
    var tagPrice: String? = null

    @SerializedName("spPrice")
    @Expose
    var spPrice: String? = null

    @SerializedName("cent")
    @Expose
    var cent: String? = null

    @SerializedName("commission")
    @Expose
    var commission: Double? = null

    @SerializedName("price")
    @Expose
    var price: String? = null

    @SerializedName("tkaPrice")
    @Expose
    var tkaPrice: String? = null

    @SerializedName("stock")
    @Expose
    var stock: Int? = null

    @SerializedName("tax")
    @Expose
    var tax: Double? = null

    /**
     * Maps the same JSON key price_ as ChinaResults.price, but here a missing key gives null
     * instead of 0.
     */
    @SerializedName("price_")
    @Expose
    var price_: Int? = null

    @SerializedName("finalCost")
    @Expose
    var finalCost: Int? = null

    /**
     * Leaves out initialCost, shipping, commission and tax; string fields are wrapped in single
     * quotes, and null values print as null.
     */
    override fun toString(): String {
        return "VarList{" +
                "skuId='" + skuId + '\''.toString() +
                ", properties='" + properties + '\''.toString() +
                ", oversold=" + oversold +
                ", valid=" + valid +
                ", tagPrice='" + tagPrice + '\''.toString() +
                ", spPrice='" + spPrice + '\''.toString() +
                ", cent='" + cent + '\''.toString() +
                ", price='" + price + '\''.toString() +
                ", tkaPrice='" + tkaPrice + '\''.toString() +
                ", stock=" + stock +
                ", price_=" + price_ +
                ", finalCost=" + finalCost +
                '}'.toString()
    }
}
