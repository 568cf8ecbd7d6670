/*
 * Gson model of a price with capitalized JSON keys; toString prints all three fields.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.SerializedName

class Price {

    @SerializedName("CurrencyCode")
    var currencyCode: String? = null

    /**
     * This is a non-null Int, so a missing Amount key reads as 0 rather than null.
     */
    @SerializedName("Amount")
    var amount: Int = 0

    @SerializedName("FormattedPrice")
    var formattedPrice: String? = null

    override fun toString(): String{
        return "Price{" + 
			"currencyCode = '" + currencyCode + '\'' + 
			",amount = '" + amount + '\'' + 
			",formattedPrice = '" + formattedPrice + '\'' + 
			"}"
    }
}
