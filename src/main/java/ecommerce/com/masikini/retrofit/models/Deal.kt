/*
 * Describes one deal, read from JSON keys of the same names and stored as a Realm object.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.io.Serializable

/**
 * Realm needs the class open so it can subclass it. Every property has a default, so the class has
 * the no-argument constructor Realm requires.
 */
open class Deal : RealmObject(), Serializable {
    @SerializedName("image")
    var image: String? = null

    @SerializedName("discount")
    var discount: Int = 0

    @SerializedName("price")
    var price: Double = 0.0

    @SerializedName("itemId")
    var itemId: String? = null

    @SerializedName("price_")
    var price_: Int = 0

    @SerializedName("provider")
    var provider: String? = null

    @SerializedName("title")
    var title: String? = null

    override fun toString(): String {
        // Each value is wrapped in single quotes; each Char quote is turned into a String before
        // it is joined.
        return "Deal{" +
                "price_ = '" + price_ + '\''.toString() +
                ",itemId = '" + itemId + '\''.toString() +
                ",image = '" + image + '\''.toString() +
                ",provider = '" + provider + '\''.toString() +
                ",price = '" + price + '\''.toString() +
                ",title = '" + title + '\''.toString() +
                "}"
    }
}
