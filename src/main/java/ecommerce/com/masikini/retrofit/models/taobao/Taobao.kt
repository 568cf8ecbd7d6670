/*
 * Gson response envelope pairing a status flag and message with a ChinaResults payload, null if
 * absent.
 */
package ecommerce.com.masikini.retrofit.models.taobao

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Taobao : Serializable {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("results")
    var results: ChinaResults? = null

    @SerializedName("status")
    var isStatus: Boolean = false
}
