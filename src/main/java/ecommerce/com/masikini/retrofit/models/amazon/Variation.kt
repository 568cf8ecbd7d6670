/*
 * Describes one variation of an item as Gson reads it from JSON, linking its ASIN and parent ASIN
 * to nested attribute, image and item-attribute objects and a "price_" number. As a Parcelable it
 * writes asin, then parentASIN, and the Parcel constructor reads them back in that same order. The
 * nested objects and price2 come back null after a round trip.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Variation : Parcelable {
    @SerializedName("ASIN")
    @Expose
    var asin: String? = null
    @SerializedName("VariationAttributes")
    @Expose
    var variationAttributes: VariationAttributes? = null
    @SerializedName("SmallImage")
    @Expose
    var smallImage: SmallImage? = null
    @SerializedName("MediumImage")
    @Expose
    var mediumImage: MediumImage? = null
    @SerializedName("LargeImage")
    @Expose
    var largeImage: LargeImage? = null
    @SerializedName("ParentASIN")
    @Expose
    var parentASIN: String? = null
    @SerializedName("ItemAttributes")
    @Expose
    var itemAttributes: ItemAttributes? = null
    @SerializedName("price_")
    @Expose
    var price2: Int? = null

    // Only the two ASIN fields are carried through a Parcel.
    protected constructor(`in`: Parcel) {
        // Reads must follow the write order in writeToParcel; swapping them would put the parent
        // ASIN into asin.
        asin = `in`.readString()
        parentASIN = `in`.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(asin)
        parcel.writeString(parentASIN)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Variation> = object : Parcelable.Creator<Variation> {
            override fun createFromParcel(`in`: Parcel): Variation {
                return Variation(`in`)
            }

            override fun newArray(size: Int): Array<Variation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
