/*
 * Holds a product's descriptive attributes, read from capitalised JSON keys, and lets the object
 * travel inside Android Bundles or Intents as a Parcelable. writeToParcel and the Parcel
 * constructor form a pair: one writes sixteen strings, the other reads them back in exactly the
 * same order. CREATOR is how Android reaches that constructor when unparcelling.
 */
package ecommerce.com.masikini.retrofit.models.amazon

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ItemAttributes : Parcelable {

    /**
     * Not written to or read from the parcel, so after a round trip through a Parcel this field is
     * null.
     */
    @SerializedName("IsAdultProduct")
    @Expose
    var isAdultProduct: Boolean? = null

    @SerializedName("Binding")
    @Expose
    var binding: String? = null

    @SerializedName("Brand")
    @Expose
    var brand: String? = null

    @SerializedName("Color")
    @Expose
    var color: String? = null

    @SerializedName("Department")
    @Expose
    var department: String? = null

    @SerializedName("Label")
    @Expose
    var label: String? = null

    @SerializedName("Manufacturer")
    @Expose
    var manufacturer: String? = null

    @SerializedName("Model")
    @Expose
    var model: String? = null

    @SerializedName("MPN")
    @Expose
    var mpn: String? = null

    @SerializedName("PartNumber")
    @Expose
    var partNumber: String? = null

    @SerializedName("ProductGroup")
    @Expose
    var productGroup: String? = null

    @SerializedName("ProductTypeName")
    @Expose
    var productTypeName: String? = null

    @SerializedName("Publisher")
    @Expose
    var publisher: String? = null

    @SerializedName("Size")
    @Expose
    var size: String? = null

    @SerializedName("Studio")
    @Expose
    var studio: String? = null

    @SerializedName("Title")
    @Expose
    var title: String? = null

    @SerializedName("PackageQuantity")
    @Expose
    var packageQuantity: String? = null


    /**
     * Zero means no file descriptors are among the parcelled values.
     */
    override fun describeContents(): Int {
        return 0
    }


    /**
     * Reads must follow writeToParcel's order exactly; swapping two lines would put, say, the
     * brand into binding. A null written by writeString comes back as null.
     */
    protected constructor(`in`: Parcel) {
        this.binding = `in`.readString()
        this.brand = `in`.readString()
        this.color = `in`.readString()
        this.department = `in`.readString()
        this.label = `in`.readString()
        this.manufacturer = `in`.readString()
        this.model = `in`.readString()
        this.mpn = `in`.readString()
        this.partNumber = `in`.readString()
        this.productGroup = `in`.readString()
        this.productTypeName = `in`.readString()
        this.publisher = `in`.readString()
        this.size = `in`.readString()
        this.studio = `in`.readString()
        this.title = `in`.readString()
        this.packageQuantity = `in`.readString()
    }

    /**
     * Adding a field means appending it here and at the same position in the Parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.binding)
        dest.writeString(this.brand)
        dest.writeString(this.color)
        dest.writeString(this.department)
        dest.writeString(this.label)
        dest.writeString(this.manufacturer)
        dest.writeString(this.model)
        dest.writeString(this.mpn)
        dest.writeString(this.partNumber)
        dest.writeString(this.productGroup)
        dest.writeString(this.productTypeName)
        dest.writeString(this.publisher)
        dest.writeString(this.size)
        dest.writeString(this.studio)
        dest.writeString(this.title)
        dest.writeString(this.packageQuantity)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ItemAttributes> = object : Parcelable.Creator<ItemAttributes> {
            override fun createFromParcel(source: Parcel): ItemAttributes {
                return ItemAttributes(source)
            }

            // Gives Android an empty typed array of the requested length to hold unparcelled
            // items.
            override fun newArray(size: Int): Array<ItemAttributes?> {
                return arrayOfNulls(size)
            }
        }
    }
}
