/*
 * Holds one image's source and its autotraderAllocated flag as a serializable data class.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Images(
        @SerializedName("src") val src: String,
        @SerializedName("autotraderAllocated") val autotraderAllocated: Boolean
        ): Serializable
