/*
 * Cost, stock and fee figures for one variation combination, held as the values of
 * Results.varCombinations. Every field is nullable and marked @Expose, so a Gson instance that
 * reads only exposed fields still fills them all. A key missing from the JSON leaves its field
 * null rather than zero.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VarList : Serializable{

    @Expose
    @SerializedName("commission")
    var commission: Double? = null
    @Expose
    @SerializedName("cost")
    var cost: Double? = null
    @Expose
    @SerializedName("currency")
    var currency: String? = null
    @Expose
    @SerializedName("finalCost")
    var finalCost: Int? = null
    @Expose
    @SerializedName("initialCost")
    var initialCost: Double? = null
    /**
     * Reads the JSON key "price_", the same key as Results.price2, not Results.price.
     */
    @Expose
    @SerializedName("price_")
    var price: Int? = null
    @Expose
    @SerializedName("quantity")
    var quantity: Int? = null
    @Expose
    @SerializedName("quantityAvailable")
    var quantityAvailable: Int? = null
    @Expose
    @SerializedName("quantitySold")
    var quantitySold: Int? = null
    @Expose
    @SerializedName("shipping")
    var shipping: Double? = null
    @Expose
    @SerializedName("tax")
    var tax: Double? = null

    /**
     * The string leaves out commission, initialCost, shipping and tax.
     */
    override fun toString(): String {
        return "VarList{" +
                "cost=" + cost +
                ", currency='" + currency + '\'' +
                ", quantity=" + quantity +
                ", quantitySold=" + quantitySold +
                ", quantityAvailable=" + quantityAvailable +
                ", price=" + price +
                ", finalCost=" + finalCost +
                '}'
    }
}
