/*
 * Groups one product's images by size, mapping the capitalised JSON keys Category and LargeImage
 * through TinyImage onto camel-case fields, each size in its own type. Unlike AmazonResults it is
 * neither Serializable nor Parcelable.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ImageSet {

    @SerializedName("Category")
    @Expose
    var category: String? = null

    @SerializedName("LargeImage")
    @Expose
    var largeImage: LargeImage? = null

    @SerializedName("MediumImage")
    @Expose
    var mediumImage: MediumImage? = null

    @SerializedName("SmallImage")
    @Expose
    var smallImage: SmallImage? = null

    @SerializedName("SwatchImage")
    @Expose
    var swatchImage: SwatchImage? = null

    @SerializedName("ThumbnailImage")
    @Expose
    var thumbnailImage: ThumbnailImage? = null

    @SerializedName("TinyImage")
    @Expose
    var tinyImage: TinyImage? = null

}
