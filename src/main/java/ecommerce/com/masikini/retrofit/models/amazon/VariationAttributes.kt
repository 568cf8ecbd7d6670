/*
 * Keeps the "VariationAttribute" JSON as a raw Gson JsonElement, whatever its shape, leaving its
 * interpretation to other code. It implements Parcelable, but a parcelled copy comes back with
 * variationAttribute null.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VariationAttributes : Parcelable {
    @SerializedName("VariationAttribute")
    @Expose
    var variationAttribute: JsonElement? = null

    // The JSON payload is not written to or read from a Parcel.
    protected constructor(`in`: Parcel)
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VariationAttributes> = object : Parcelable.Creator<VariationAttributes> {
            override fun createFromParcel(`in`: Parcel): VariationAttributes {
                return VariationAttributes(`in`)
            }

            override fun newArray(size: Int): Array<VariationAttributes?> {
                return arrayOfNulls(size)
            }
        }
    }
}
