/*
 * Top-level car-details reply: a status flag, a message, and the CarDetailResult read from the
 * "results" key.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CarDetailsModel (

	@SerializedName("status") val status : Boolean,
	@SerializedName("message") val message : String,
	@SerializedName("results") val results : CarDetailResult
): Serializable
