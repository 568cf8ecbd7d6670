/*
 * Sign-up screen that collects first name, last name, email and password, prefilled from a Google
 * or Facebook sign-in when the fragment's arguments carry one, and passes a filled User to
 * SignUpVerify once validation passes. Google sign-in is started through UserUtils, with a
 * Firebase auth-state listener that is attached on click and re-attached or detached in onStart,
 * onStop and onDestroy. Sign-in results come back through onActivityResult, split by RC_SIGN_IN.
 * Every other request code goes to the Facebook callbackManager, so handleFacebookSetup must have
 * run before such a result arrives.
 */
package ecommerce.com.masikini.user

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.User
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class SignUp : Fragment(), GoogleApiClient.OnConnectionFailedListener {


    companion object {

        private var TAG = "SIGNUP"

        fun newInstance(): SignUp {


            return SignUp()
        }

        /**
         * Request code passed to userUtils.signIn and matched in onActivityResult to tell Google
         * results apart from Facebook ones.
         */
        private var RC_SIGN_IN = 9001

    }

    internal lateinit var facebookButton: Button
    internal lateinit var googleButton: Button
    internal lateinit var callbackManager: CallbackManager

    internal lateinit var fname: EditText
    internal lateinit var email: EditText
    internal lateinit var password: EditText
    internal lateinit var cpassword: EditText
    internal lateinit var lname: EditText
    /**
     * These five values come from the fragment arguments in onCreate, so photo's initial empty
     * string is replaced by whatever getString returns, null included.
     */
    internal var firstName: String? = null
    internal var lastName: String? = null
    internal var userEmail: String? = null
    internal var source: String? = null
    internal var photo: String? = ""
    internal lateinit var register: Button
    private var userUtils: UserUtils? = null
    /**
     * A single User instance is reused across register clicks; each click overwrites its form
     * fields before validating.
     */
    val userObject = User()
    private var mAuth: FirebaseAuth? = null
    private var mAuthListener: FirebaseAuth.AuthStateListener? = null
    internal lateinit var view: View


    /**
     * When no arguments are set, every prefill value stays null and the form starts empty and
     * editable.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userEmail = arguments?.getString("email")
        source = arguments?.getString("source")
        firstName = arguments?.getString("fname")
        lastName = arguments?.getString("lname")
        photo = arguments?.getString("photo")

        mAuth = FirebaseAuth.getInstance()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = inflater.inflate(R.layout.signupfrag, container, false)
        password = view.findViewById<View>(R.id.password) as EditText
        fname = view.findViewById<View>(R.id.first) as EditText
        lname = view.findViewById<View>(R.id.last) as EditText
        email = view.findViewById<View>(R.id.mail) as EditText
        cpassword = view.findViewById<View>(R.id.confirm) as EditText
        register = view.findViewById<View>(R.id.signin) as Button

        googleButton = view.findViewById(R.id.google_sign_in) as Button
        facebookButton = view.findViewById(R.id.facebook_sign_in) as Button

        // activity!! throws if the fragment is not attached when its view is created.
        userUtils = UserUtils(activity!!)

        // Prefill the form with the data handed over by a social sign-in
        when {
            // Prefill only when source is "google" or "facebook", ignoring case; the email field
            // is then disabled so the provider's address is kept.
            source!=null ->
                if (source.equals("google", true)||source.equals("facebook", true)){
                    fname.setText(firstName)
                    lname.setText(lastName)
                    email.setText(userEmail)
                    email.isEnabled = false
                }
        }


        register.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The trim predicate strips leading and trailing characters at or below a space,
                // which covers spaces and control characters.
                userObject.fname = fname.text.toString().trim { it <= ' ' }
                userObject.email = email.text.toString().trim { it <= ' ' }
                userObject.password = password.text.toString().trim { it <= ' ' }
                userObject.cPassword = cpassword.text.toString().trim { it <= ' ' }
                userObject.lname = lname.text.toString().trim { it <= ' ' }
                userObject.source = source
                userObject.photo = photo

                when {
                    // Navigation happens only when validate returns true; otherwise its toasts are
                    // shown and the form stays.
                    validate(userObject) -> {

                        val next = SignUpVerify.newInstance(userObject)


                        (context as FragmentActivity).supportFragmentManager.beginTransaction()
                            .replace(R.id.container, next)
                            .addToBackStack("").commit()
                    }
                }

            }
        })
        googleButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
              // The listener from userUtils is attached before signIn starts, so Firebase auth
              // changes caused by the sign-in reach it.
              mAuthListener = userUtils!!.googleSignIn()
                mAuth!!.addAuthStateListener(mAuthListener!!)
                userUtils!!.signIn(SignUp.RC_SIGN_IN,this@SignUp)
            }
        })

        facebookButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                handleFacebookSetup()
            }
        })

        return view
    }


    /**
     * Each call makes a new CallbackManager and registers the callback on it, then starts a login
     * asking only for the "email" read permission; the result is routed back through
     * onActivityResult.
     */
    internal fun handleFacebookSetup() {
        callbackManager = CallbackManager.Factory.create()
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // Handle success
                Log.e(SignUp.TAG, "login details " + loginResult)
                userUtils!!.extractFacebookData(loginResult)
            }

            override fun onCancel() {
            }

            override fun onError(error: FacebookException) {

                    Log.e(SignUp.TAG, "facebook login error " + error)
            }
        })
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
    }

    /**
     * Checks every declared field of User by reflection and reports all missing ones rather than
     * stopping at the first. A field counts as missing only when its value equals the empty
     * string, so null fields pass. For example, an empty first name and empty email give two
     * toasts, "First Name missing" and "Email missing", and a false result.
     */
    fun validate(user:User):Boolean{
        var ret = true
         for (f in user.javaClass.declaredFields) {
            f.setAccessible(true)
            when {
                f.get(user)=="" -> {
                    MasikiniApplicationCore(context!!).showToast("${dispName(f.name)} missing")
                    ret = false

                }
            }

        }
        return  ret
    }
    /**
     * Field names outside the five listed map to an empty label, so their toast reads only "
     * missing".
     */
    fun dispName(name:String):String{
       return when(name){
                "email" -> "Email"
                "fname" -> "First Name"
                "lname" -> "Last Name"
                "password" -> "Password"
                "cPassword" -> "Confirm password"
               else -> ""
           }

    }

    /**
     * Google results are decided by request code alone; the resultCode is not consulted on that
     * path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == SignUp.RC_SIGN_IN) {

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            // On success the account is handed to Firebase through firebaseAuthWithGoogle; on
            // failure the status is logged and updateUI gets null.
            if (result.isSuccess) {
                // Google Sign In was successful, authenticate with Firebase
                Log.e(SignUp.TAG, "sign in result " + result + "auth : " + mAuth)
                val account = result.signInAccount
                userUtils!!.firebaseAuthWithGoogle(account!!, mAuth!!)
            } else {
                Log.e(TAG, result.status.toString())
                // Google Sign In failed, update UI appropriately
                userUtils!!.updateUI(null)
            }

        } else {
            // Pass the activity result back to the Facebook SDK
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }


    /**
     * Google API connection failures are only logged.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(SignUp.TAG, "onConnectionFailed:" + connectionResult)
    }
    /**
     * Re-attaches the Google listener when the fragment becomes visible again, matching the
     * removal in onStop.
     */
    override fun onStart() {
        super.onStart()
        if (mAuthListener != null) {
            mAuth!!.addAuthStateListener(mAuthListener!!)

        }
    }

    /**
     * Detaches the listener while the fragment is not visible.
     */
    override fun onStop() {
        super.onStop()
        if (mAuthListener != null) {
            mAuth!!.removeAuthStateListener(mAuthListener!!)
        }
    }
    /**
     * Detaches the listener once more on teardown; it is skipped when Google sign-in was never
     * started.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mAuthListener != null) {
            mAuth!!.removeAuthStateListener(mAuthListener!!)
        }
    }
}
