/*
 * Gson target for the cart contents: status flag, line items, a numeric cart total and a tId.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ShoppingCartModel {
    /**
     * The JSON key "status" lands in isStatus.
     */
    @Expose
    @SerializedName("status")
    var isStatus: Boolean = false
    @Expose
    var results: ArrayList<result>? = null
    /**
     * This stays 0 when the reply has no cartTotal.
     */
    @Expose
    var cartTotal: Int = 0

    /**
     * Each line item is an inner class, so every instance is tied to an enclosing
     * ShoppingCartModel.
     */
    inner class result {
        @Expose
        var userId: String? = null

        @Expose
        var itemCost: String? = null

        @Expose
        var itemId: String? = null

        @Expose
        var itemQuantity: String? = null

        @Expose
        var source: String? = null

        @Expose
        var itemImage: String? = null

        @Expose
        var provider: String? = null

        @Expose
        var itemName: String? = null

    }

    @Expose
    private var tId: String? = null

    fun gettId(): String? = tId

    fun settId(tId: String) {
        this.tId = tId
    }

}
