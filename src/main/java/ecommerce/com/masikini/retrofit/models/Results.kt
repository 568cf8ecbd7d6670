/*
 * A Realm-storable, serializable record that Gson fills from the API, with one loose set of
 * nullable fields covering products, cart items, orders, payments and users. Callers read
 * whichever fields the response carried and find null in the rest.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

import java.io.Serializable

/**
 * The class is open because Realm subclasses its model classes.
 */
open class Results : RealmObject(), Serializable {
    var discount: String? = null

    var url: String? = null

    var price_: String? = null

    var track: String? = null

    var image: String? = null

    var amount: String? = null

    var category: String? = null

    var domain: String? = null

    var variations: String? = null

    var app_version: String? = null

    var amountSaved: String? = null

    @Expose
    @SerializedName("id")
    var id: String? = null

    var ugReceived: String? = null

    var orderStatus: String? = null

    var percentageSaved: String? = null

    var email: String? = null

    var expectedDeliveryDateUg: String? = null

    var title: String? = null

    /**
     * This is the only field that is not a String, so a JSON true or false maps here and anything
     * missing stays null.
     */
    var prime: Boolean? = null

    var itemQuantity: String? = null

    var token: String? = null

    var price: String? = null

    var status: String? = null

    var cartTotal: String? = null

    var date: String? = null

    var itemName: String? = null

    var name: String? = null

    var ugDispatched: String? = null

    var provider: String? = null

    var wishlistCount: String? = null

    var usShipped: String? = null

    var usReceived: String? = null

    var itemCost: String? = null

    var source: String? = null

    var userId: String? = null

    var itemImage: String? = null

    var itemId: String? = null

    var returnedMessage: String? = null

    /**
     * This field is private and reached only through gettId and settId, whose names do not follow
     * Kotlin property style.
     */
    private var tId: String? = null

    fun gettId(): String? = tId

    /**
     * The setter takes a non-null String, but gettId still returns null until this is called.
     */
    fun settId(tId: String) {
        this.tId = tId
    }

    var type: String? = null

    var paymentStatus: String? = null

    var airtelId: String? = null

    var cartCount: String? = null

    var phone: String? = null
}
