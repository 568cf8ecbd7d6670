/*
 * Wraps the Ods object found under the JSON key ods.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PageData(
    @SerializedName("ods")
    val ods: Ods
): Serializable
