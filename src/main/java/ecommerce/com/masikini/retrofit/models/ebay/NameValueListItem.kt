package ecommerce.com.masikini.retrofit.models.ebay

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class NameValueListItem : Serializable {

    @SerializedName("Name")
    var name: String? = null

    /**
     * Every value offered for name. Null, not empty, when the "Value" key is missing.
     */
    @SerializedName("Value")
    var value: List<String>? = null

    override fun toString(): String {
        return "NameValueListItem{" +
                "name = '" + name + '\'' +
                ",value = '" + value + '\'' +
                '}'
    }
}
