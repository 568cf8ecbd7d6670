/*
 * Holds one image URL from the JSON key "URL", parcelled as a single string: writeToParcel writes
 * it and the Parcel constructor, called from CREATOR, reads it back.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TinyImage: Parcelable {
    @SerializedName("URL")
    @Expose
    var url: String? = null

    protected constructor(`in`: Parcel) {
        url = `in`.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
    }

    /**
     * Zero, since the parcel carries only a string and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TinyImage> = object : Parcelable.Creator<TinyImage> {
            override fun createFromParcel(`in`: Parcel): TinyImage {
                return TinyImage(`in`)
            }

            override fun newArray(size: Int): Array<TinyImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
