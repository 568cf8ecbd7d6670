package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The values sent when a Firebase messaging token is registered for a user. source names the
 * platform, "android" from this app.
 */
class FCMModel(userId: String?, source: String?, token: String?) {
    @SerializedName("userId")
    @Expose
    var userId: String? = userId

    @SerializedName("source")
    @Expose
    var source: String? = source

    @SerializedName("token")
    @Expose
    var token: String? = token
}
