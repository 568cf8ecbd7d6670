/*
 * Holds an item's extra costs: tax, commission, three shipping charges, a price, the initial and
 * final costs, and the shipping time as text. As a Serializable data class it gets equals,
 * hashCode and copy.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Extra(
        @SerializedName("tax") val tax: Long,
        @SerializedName("commission") val commission: Double,
        @SerializedName("shipping_mom") val shipping_mom: Long,
        @SerializedName("shipping_kla_2wd") val shipping_kla_2wd: Long,
        @SerializedName("shipping_kla_4x4") val shipping_kla_4x4: Long,
        @SerializedName("price_") val price_: Long,
        @SerializedName("initialCost") val initialCost: Long,
        @SerializedName("finalCost") val finalCost: Long,
        @SerializedName("shippingDays") val shippingDays: String
) : Serializable
