/*
 * Holds the reply to a car options request: a message, a status flag and a result that carries a
 * count, a test flag and the option lists. Each filter key, from make and model to year and price
 * bounds and body type, maps to a list of CarOptionListItem, and each item's toString picks the
 * label it prints.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class CarOptionsModel {

    @Expose
    var message: String? = null

    @Expose
    var status: Boolean? = false

    @Expose
    var results: CarOptionsResult? = null


    class CarOptionsResult {

        @Expose
        var resultCount: String? = null

        @Expose
        var test: Boolean? = null

        @Expose
        var options: CarOption? = null
    }

    class CarOption {

        @Expose
        var make: ArrayList<CarOptionListItem>? = null

        @Expose
        var model: ArrayList<CarOptionListItem>? = null

        @Expose
        var radius: ArrayList<CarOptionListItem>? = null

        /**
         * These JSON keys contain hyphens, which Kotlin names cannot, so SerializedName maps each
         * key to a camel-case property.
         */
        @SerializedName("year-to")
        var yearTo: ArrayList<CarOptionListItem>? = null

        @SerializedName("price-from")
        var priceFrom: ArrayList<CarOptionListItem>? = null

        @SerializedName("price-to")
        var priceTo: ArrayList<CarOptionListItem>? = null

        @SerializedName("body-type")
        var bodyType: ArrayList<CarOptionListItem>? = null

        @SerializedName("year-from")
        var yearFrom: ArrayList<CarOptionListItem>? = null

        override fun toString(): String {
            return "{" +
                    "yearFrom = '$yearFrom'" +
                    "priceTo = '$priceTo'," +
                    "bodyType = '$bodyType'" +
                    "yearTo = '$yearTo'" +
                    "priceFrom = '$priceFrom'," +
                    "model = '$model'," +
                    "make = '$make'" +
                    "}"
        }
    }


    /**
     * The constructor takes only the display name; uriValue, displayName_ and count are set
     * afterwards.
     */
    class CarOptionListItem(displayName: String) {

        @Expose
        var uriValue: String? = null

        @Expose
        var displayName: String? = null

        @Expose
        var displayName_: String? = null

        /**
         * Starts as "" when built in code. Gson leaves it null when the key is absent, and either
         * way the item prints without a count.
         */
        @Expose
        var count: String? = ""

        init {
            this.displayName = displayName
        }


        override fun toString(): String {
            // Prefers displayName_ over displayName when it is not blank, and adds the count in
            // brackets when the count is not blank. So displayName_ "SUV" with count "12" prints
            // "SUV (12)", while a blank displayName_ and a blank count print displayName alone.
            return if (displayName_.isNullOrBlank() && count.isNullOrBlank()) {
                "$displayName"
            } else if (displayName_.isNullOrBlank()) {
                "$displayName ($count)"
            } else if (count.isNullOrBlank()) {
                "$displayName_"
            } else {
                "$displayName_ ($count)"
            }
        }
    }

}
