/*
 * Holds a car search reply: a numeric message, a status flag and a list of results. Each result
 * gives an id, two prices, an image, a title and spec strings.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose

import java.io.Serializable
import java.util.ArrayList

class CarSearchModel : Serializable {

    @Expose
    var message: Int? = null

    @Expose
    var status: Boolean? = false

    @Expose
    var results: ArrayList<CarSearchResult>? = null


    override fun toString(): String {
        return "{" +
                "message = '$message'" +
                "status = '" + status + "'" +
                ",results = '$results'" +
                "}"
    }

    /**
     * As an inner class, each result holds a reference to its CarSearchModel, so serializing a
     * result also writes that model. This works because the model is Serializable too.
     */
    inner class CarSearchResult : Serializable {

        var id: String? = null

        var price: Long? = null

        var price_: Long? = null

        var image: String? = null

        var title: String? = null

        var specs: ArrayList<String>? = null


        override fun toString(): String {
            return "{" +
                    "id = '$id'" +
                    "price = '$price'," +
                    "price_ = '$price_'" +
                    "image = '$image'" +
                    "title = '$title'," +
                    "specs = '$specs'" +
                    "}"
        }
    }

}
