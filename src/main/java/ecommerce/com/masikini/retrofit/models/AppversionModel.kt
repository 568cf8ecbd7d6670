/*
 * App version reply: a status flag plus a nested results object carrying app_version as text.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose

//AppversionModel Model
class AppversionModel {

    @Expose
    var status: Boolean? = null

    @Expose
    var results: _results? = null

    inner class _results {

        @Expose
        var app_version: String? = null
    }

}
