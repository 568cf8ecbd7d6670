/*
 * Holds a car tax reply: a message, a status flag and a list of results. Each result names the
 * make, model, version and year, with the value, taxes and total.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

public class CarTaxModel {

    @Expose
    var message: String? = null

    @Expose
    var status: Boolean? = false

    @Expose
    var results: ArrayList<CarTaxResult>? = null

    inner class CarTaxResult {

        /**
         * The JSON keys are capitalized, so each field maps its key through SerializedName. Total_
         * and Taxes_ come as numbers, beside Total and Taxes as strings.
         */
        @SerializedName("Total_")
        var total_: Float? = null

        @SerializedName("Total")
        var total: String? = null

        @SerializedName("Taxes")
        var taxes: String? = null

        @SerializedName("Year")
        var year: String? = null

        @SerializedName("Version")
        var version: String? = null

        @SerializedName("Model")
        var model: String? = null

        @SerializedName("Value")
        var value: Float? = null

        @SerializedName("Make")
        var make: String? = null

        @SerializedName("Taxes_")
        var taxes_: Float? = null

        @SerializedName("Description")
        var description_: String? = null

    }
}
