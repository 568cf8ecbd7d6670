package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Gson fills these fields without calling the constructor, so a key missing from the JSON leaves
 * its field null despite the non-null type. Serializing a Vehicle also serializes keyFacts.
 */
data class Vehicle (
    @SerializedName("make") val make:String,
    @SerializedName("model") val model:String,
    @SerializedName("trim") val trim:String,
    @SerializedName("keyFacts") val keyFacts:KeyFacts,
    @SerializedName("condition") val condition:String,
    @SerializedName("imported") val imported:Boolean,
    @SerializedName("generationId") val generationId:String,
    @SerializedName("year") val year:String,
    @SerializedName("generation") val generation:String,
    @SerializedName("vrm") val vrm:String,
    @SerializedName("derivativeId") val derivativeId:String,
    @SerializedName("co2Emissions") val co2Emissions:String
):Serializable
