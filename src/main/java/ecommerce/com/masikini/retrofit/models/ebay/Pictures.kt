/*
 * Groups the picture sets of one variation dimension, pairing the dimension name with PicturesItem
 * entries that tie each value to its images.
 */
package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Pictures : Serializable{

    @SerializedName("VariationSpecificName")
    var variationSpecificName: String? = null
        /**
         * Private setters keep both fields read-only to other Kotlin code, while Gson still writes
         * the backing fields by reflection.
         */
        private set

    @SerializedName("VariationSpecificPictureSet")
    var variationSpecificPictureSet: List<PicturesItem>? = null
        private set

}
