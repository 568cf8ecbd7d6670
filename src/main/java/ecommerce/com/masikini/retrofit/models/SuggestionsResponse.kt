/*
 * Gson target for a suggestions reply, with a flag, a message and a list of SuggestionObject
 * items.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose

import java.util.ArrayList

class SuggestionsResponse {
    @Expose
    var status: Boolean? = null
    @Expose
    var message: String? = null
    @Expose
    var results: ArrayList<SuggestionObject>? = null
}
