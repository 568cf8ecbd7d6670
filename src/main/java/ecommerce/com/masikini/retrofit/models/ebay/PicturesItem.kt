/*
 * Lists the picture URLs for one value of a variation dimension, as decoded by Gson.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PicturesItem : Serializable {

    @SerializedName("PictureURL")
    var pictureURL: List<String>? = null

    @SerializedName("VariationSpecificValue")
    var variationSpecificValue: String? = null

}
