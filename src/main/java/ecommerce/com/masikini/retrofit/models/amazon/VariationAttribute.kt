/*
 * Holds one name/value pair from the JSON keys "Name" and "Value", read by Gson and parcelled as
 * two strings so the pair can cross Android component boundaries intact.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VariationAttribute : Parcelable {
    @SerializedName("Name")
    @Expose
    var name: String? = null
    @SerializedName("Value")
    @Expose
    var value: String? = null

    protected constructor(`in`: Parcel) {
        // Order matters: name is read first and value second because writeToParcel writes them in
        // that sequence, and a Parcel has no field names to match on.
        name = `in`.readString()
        value = `in`.readString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(value)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VariationAttribute> = object : Parcelable.Creator<VariationAttribute> {
            override fun createFromParcel(`in`: Parcel): VariationAttribute {
                return VariationAttribute(`in`)
            }

            override fun newArray(size: Int): Array<VariationAttribute?> {
                return arrayOfNulls(size)
            }
        }
    }
}
