/*
 * Gson model for a NameValueList array, kept as a nullable list of NameValueListItem and used by
 * both Variation and Variations.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VariationSpecificsSet : Serializable{

    @SerializedName("NameValueList")
    var nameValueList: List<NameValueListItem>? = null

    override fun toString(): String {
        return "VariationSpecificsSet{" +
                "nameValueList = '" + nameValueList + '\'' +
                '}'
    }
}
