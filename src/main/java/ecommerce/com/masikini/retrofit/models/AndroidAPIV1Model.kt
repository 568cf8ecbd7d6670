/*
 * Generic status reply whose three fields are nullable and stay null when absent.
 */
package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose

//Android API V1 model
class AndroidAPIV1Model {
    @Expose
    var status: Boolean? = null

    @Expose
    var statusCode: String? = null

    @Expose
    var statusDescription: String? = null
}
