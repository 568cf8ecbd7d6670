/*
 * Groups the vehicle, advert, extra and page data of one car-detail payload, and Java
 * serialization needs each nested type serializable.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CarDetailResult (

	@SerializedName("vehicle") val vehicle : Vehicle,
	@SerializedName("advert") val advert : Advert,
	@SerializedName("extra") val extra : Extra,
	@SerializedName("pageData") val pageData : PageData
):Serializable
