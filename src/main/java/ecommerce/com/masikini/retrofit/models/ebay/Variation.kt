/*
 * One variation entry, holding the VariationSpecificsSet that Gson decodes from its
 * VariationSpecifics key.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Variation : Serializable {

    @SerializedName("VariationSpecifics")
    var variationSpecifics: VariationSpecificsSet? = null

    override fun toString(): String {
        return "Variation{" +
                ",variationSpecificsSet = '" + variationSpecifics + '\'' +
                '}'
    }
}
