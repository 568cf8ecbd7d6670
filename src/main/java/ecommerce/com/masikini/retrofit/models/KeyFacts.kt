/*
 * Immutable Gson model of a vehicle's key facts that maps each hyphenated JSON key to a camelCase
 * property. Every value, including mileage, doors and seats, is kept as a String and never parsed.
 * Being Serializable, it can be passed whole through Java serialization.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class KeyFacts(
    @SerializedName("manufactured-year")
    val manufacturedYear: String,
    @SerializedName("body-type")
    val bodyType: String,
    @SerializedName("mileage")
    val mileage: String,
    @SerializedName("engine-size")
    val engineSize: String,
    @SerializedName("transmission")
    val transmission: String,
    @SerializedName("fuel-type")
    val fuelType: String,
    @SerializedName("doors")
    val doors: String,
    @SerializedName("seats")
    val seats: String,
    @SerializedName("owners")
    val owners: String
):Serializable{
    }
