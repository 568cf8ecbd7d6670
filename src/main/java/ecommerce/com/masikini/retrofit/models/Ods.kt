/*
 * Holds a single advert id read from the JSON key advertId.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Ods(
    @SerializedName("advertId")
    val advertId: String
):Serializable
