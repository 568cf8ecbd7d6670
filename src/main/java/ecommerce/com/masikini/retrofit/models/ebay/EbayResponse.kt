/*
 * Gson target for the top-level eBay item reply, holding a message, a status flag and the parsed
 * Results; keys missing from the JSON keep these initial values.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class EbayResponse : Serializable {

    @SerializedName("message")
    var message: String? = null
    @SerializedName("results")
    var results: Results? = null
    @SerializedName("status")
    var isStatus: Boolean = false

    override fun toString(): String {
        return "EbayResponse{" +
                "message = '" + message + '\'' +
                ",results = '" + results + '\'' +
                ",status = '" + isStatus + '\'' +
                '}'
    }
}
