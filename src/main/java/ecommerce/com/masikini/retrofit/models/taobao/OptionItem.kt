package ecommerce.com.masikini.retrofit.models.taobao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One choice of a variation. id is the part of a ChinaResults.varCombinations key for this choice,
 * and link is its colour image, when the item has one.
 */
class OptionItem : Serializable {
    @SerializedName("option")
    @Expose
    var option: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("link")
    @Expose
    var link: String? = null

    override fun toString(): String {
        return "OptionItem{" +
                "option='" + option + '\'' +
                ", id='" + id + '\'' +
                ", link='" + link + '\'' +
                '}'
    }
}
