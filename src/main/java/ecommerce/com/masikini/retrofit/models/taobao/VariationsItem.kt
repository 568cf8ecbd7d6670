package ecommerce.com.masikini.retrofit.models.taobao

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * One variation of a Taobao item, such as colour or size, with the options it offers. Stored in
 * the Serializable ChinaResults, so it is Serializable too.
 */
class VariationsItem : Serializable {
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("option")
    @Expose
    var option: List<OptionItem>? = null

    override fun toString(): String {
        return "VariationsItem{" +
                "title='" + title + '\'' +
                ", option=" + option +
                '}'
    }
}
