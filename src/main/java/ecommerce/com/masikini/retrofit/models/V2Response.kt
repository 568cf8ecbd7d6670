/*
 * Generic API reply whose results field stays as raw JSON for the caller to parse.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.JsonElement

class V2Response {
    var status: Boolean? = null
    var message: String? = null
    var cartTotal: String? = null
    /**
     * Keeping results as a JsonElement lets it hold an object, an array or a primitive.
     */
    var results: JsonElement? = null
    /**
     * This stays 0 when the reply omits it.
     */
    var ordersCreated: Int = 0
    var debt: String? = null
    var login: Boolean? = null
    private var tId: String? = null

    fun gettId(): String? = tId

    fun settId(tId: String) {
        this.tId = tId
    }

}
