package ecommerce.com.masikini.notificationModels

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of an "orders" push notification, parsed with Gson in MainActivity.handleNotification to
 * open OrderTrackingDetails. Every field is nullable, so a missing key stays null.
 */
class Order {
    @SerializedName("itemId")
    @Expose
    var itemId: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("date")
    @Expose
    var date: String? = null

    @SerializedName("provider")
    @Expose
    var provider: String? = null

    @SerializedName("domain")
    @Expose
    var domain: String? = null

    /**
     * The order's row id.
     */
    @SerializedName("id")
    @Expose
    var id: String? = null

    /**
     * The transaction id, read through gettID. The "tId" spelling of the other models is accepted
     * too.
     */
    @SerializedName(value = "tID", alternate = ["tId"])
    @Expose
    private var tID: String? = null

    fun gettID(): String? = tID
}
