package ecommerce.com.masikini.retrofit.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Sign-up details carried from SignUp to SignUpVerify in a Bundle, hence Serializable.
 *
 * SignUp.validate walks the declared fields by reflection and shows one "missing" toast for each
 * field equal to "", in declaration order, naming it by its field name. Only the String fields
 * below may be declared here: renaming one or adding an instance field changes its messages.
 * Every field starts null, which validate lets pass.
 */
class User : Serializable {
    @SerializedName("fname")
    @Expose
    var fname: String? = null

    @SerializedName("lname")
    @Expose
    var lname: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null

    @SerializedName("cPassword")
    @Expose
    var cPassword: String? = null

    @SerializedName("source")
    @Expose
    var source: String? = null

    @SerializedName("photo")
    @Expose
    var photo: String? = null

    /**
     * Set by SignUpVerify once the number is entered, after validate has run.
     */
    @SerializedName("phone")
    @Expose
    var phone: String? = null
}
