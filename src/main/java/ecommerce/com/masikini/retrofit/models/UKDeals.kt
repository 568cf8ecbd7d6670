/*
 * Gson target for a deals reply, grouping UKDealsResult entries by category.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The private setters mean these fields are filled only by Gson's reflection, never by callers.
 */
class UKDeals {
    @SerializedName("results")
    var results: ArrayList<UKDealsResult>? = null
        private set
    @SerializedName("status")
    var isStatus: Boolean = false
        private set
    @SerializedName("message")
    var message: String? = null
        private set

    /**
     * Status false with no message or results prints UKDeals{message = 'null',results =
     * 'null',status = 'false'}.
     */
    override fun toString(): String {
        return "UKDeals{" +
                "message = '" + message + '\''.toString() +
                ",results = '" + results + '\''.toString() +
                ",status = '" + isStatus + '\''.toString() +
                "}"
    }
}
