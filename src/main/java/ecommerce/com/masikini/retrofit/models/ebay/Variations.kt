/*
 * Variation data of an item: picture sets per dimension, the overall specifics set and the
 * individual Variation entries, each null when its key is absent.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Variations : Serializable {

    @SerializedName("Pictures")
    var pictures: List<Pictures>? = null

    @SerializedName("VariationSpecificsSet")
    var variationSpecificsSet: VariationSpecificsSet? = null

    @SerializedName("Variation")
    var variation: List<Variation>? = null

    /**
     * The variation list is left out of this string.
     */
    override fun toString(): String {
        return "Variations{" +
                "pictures = '" + pictures + '\'' +
                ",variationSpecificsSet = '" + variationSpecificsSet + '\'' +
                '}'
    }
}
