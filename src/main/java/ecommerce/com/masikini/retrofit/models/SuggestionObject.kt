package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose

/**
 * One search suggestion. SuggestionAdapter requires a non-null name.
 */
class SuggestionObject {
    @Expose
    var name: String? = null
}
