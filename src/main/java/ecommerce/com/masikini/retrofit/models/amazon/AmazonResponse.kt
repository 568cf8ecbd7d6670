/*
 * Wraps an Amazon lookup reply: a status flag, a message and the single product found.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AmazonResponse : Serializable {

    @SerializedName("status")
    @Expose
    var status: Boolean? = null

    @SerializedName("message")
    @Expose
    var message: String? = null

    /**
     * Read from the JSON key results, not amazonResults.
     */
    @SerializedName("results")
    @Expose
    var amazonResults: AmazonResults? = null

}
