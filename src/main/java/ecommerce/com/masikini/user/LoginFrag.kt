/*
 * Fragment for the login screen, offering email/password, Google and Facebook sign-in, with the
 * actual authentication work done by UserUtils. onCreate obtains the FirebaseAuth instance, and
 * onCreateView signs out any current Firebase user, then wires every button. The Google path
 * registers an auth state listener taken from UserUtils and launches sign-in under RC_SIGN_IN.
 * onActivityResult routes that request code to the Google handler and passes every other code to
 * the Facebook CallbackManager. onStart and onStop re-add and remove the stored listener, so it
 * only runs while the fragment is visible.
 */
package ecommerce.com.masikini.user

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment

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
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class LoginFrag : Fragment(), GoogleApiClient.OnConnectionFailedListener {
    var startAuth: Boolean = false
    internal lateinit var googleButton: Button
    internal lateinit var facebookButton: Button
    internal lateinit var useremail: EditText
    internal lateinit var userpassword: EditText
    internal lateinit var signIn: TextView
    internal lateinit var forgot: TextView
    internal lateinit var signUp: Button
    internal lateinit var view: View
    private var userUtils: UserUtils? = null
    private var mAuth: FirebaseAuth? = null
    private var mAuthListener: FirebaseAuth.AuthStateListener? = null
    private var email: String? = null
    private var password: String? = null
    internal lateinit var callbackManager: CallbackManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mAuth = FirebaseAuth.getInstance()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.loginfrag, container, false)


        // Each time the view is built, any existing Firebase session is dropped, so the user
        // always starts this screen signed out.
        mAuth?.signOut()

        googleButton = view.findViewById(R.id.google_sign_in)
        facebookButton = view.findViewById(R.id.facebook_sign_in)
        useremail = view.findViewById(R.id.username)
        userpassword = view.findViewById(R.id.password)
        signIn = view.findViewById(R.id.signin)
        forgot = view.findViewById(R.id.forgot)
        signUp = view.findViewById(R.id.signUp)

        // activity!! throws if the fragment is not attached to an activity when the view is built.
        userUtils = UserUtils(activity!!)
        signIn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val temp = useremail.text.toString()
                var start = 0
                val len = temp.length
                var end = len - 1

                var isSaved = false

                // Strip leading and trailing whitespace from the entered email
                while (start <= end) {
                    val startCh = temp[if (!isSaved) start else end]
                    val isSpace = startCh <= 32.toChar()
                    if (!isSaved) {
                        if (!isSpace) {
                            isSaved = true
                        } else {
                            start++
                        }
                    } else {
                        if (!isSpace) {
                            break
                        }
                        end--
                    }
                }
                // Blank or empty input leaves end below start, so the result is "".
                email = temp.subSequence(start, end + 1).toString()
                password = userpassword.text.toString()

                // The message appears and the handler returns only when both fields are empty. An
                // empty email with a password still reaches the isEmail check below.
                if (email!!.isEmpty()) {
                    if (password!!.isEmpty()) {
                        userUtils!!.masikiniCore.checkInternetDialog("Some fields are missing")
                        return
                    }
                }

                if (userUtils!!.isEmail(email!!))
                    // The four empty strings are passed exactly as shown for a plain email login.
                    userUtils!!.loginUser(email!!, password!!, "", "", "", "")
                else
                    userUtils!!.masikiniCore.showToast("Username invalid. Please use email address")

            }
        })

        signUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The sign-up fragment replaces this one in R.id.container, and the "userBack"
                // back-stack entry lets the back button return to login.
                val up = SignUp.newInstance()
                activity!!.supportFragmentManager.beginTransaction().replace(R.id.container, up)
                        .addToBackStack("userBack").commit()
            }
        })


        forgot.isClickable = true
        // LinkMovementMethod makes the anchor in the HTML text clickable, so a tap opens the
        // forgot-password page.
        forgot.movementMethod = LinkMovementMethod.getInstance()
        forgot.textSize = 14f
        val text = "<a href='https://www.store.example/forgotPassword.php'> Forgot password? </a>"
        forgot.text = MasikiniApplicationCore.fromHtml(text)


        googleButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startAuth = true
                mAuthListener = userUtils!!.googleSignIn()
                // The listener is attached before sign-in launches, so it is already registered
                // when the Google result later changes the Firebase auth state.
                mAuth!!.addAuthStateListener(mAuthListener!!)
                userUtils!!.signIn(RC_SIGN_IN, this@LoginFrag)
            }
        })



        facebookButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                handleFacebookSetup()
            }
        })
        return view
    }

    /**
     * Each call creates a new CallbackManager and registers it on the shared LoginManager. The
     * assignment also initialises the lateinit field that onActivityResult reads for non-Google
     * results.
     */
    internal fun handleFacebookSetup() {
        callbackManager = CallbackManager.Factory.create()

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                // The success callback hands the LoginResult to UserUtils, which handles the
                // Facebook data.
                Log.e(TAG, "login details $loginResult")

                userUtils!!.extractFacebookData(loginResult)
            }

            override fun onCancel() {
            }

            override fun onError(exception: FacebookException) {
                Log.e(TAG, "facebook login error $exception")
            }
        })

        // Only the "email" read permission is requested. The result comes back through
        // onActivityResult and is forwarded to callbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, listOf("email"))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // data may be null here; the result is taken from the intent that comes back from the
            // Google sign-in launched with RC_SIGN_IN.
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result.isSuccess) {
                // Google Sign In was successful, authenticate with Firebase
                Log.e(TAG, "sign in result $result" + "auth : " + mAuth)
                val account = result.signInAccount
                // account!! throws if a successful result carries no account. mAuth is passed
                // along so the Firebase credential sign-in uses the same instance the listener
                // watches.
                userUtils!!.firebaseAuthWithGoogle(account!!, mAuth!!)
            } else {
                // Google Sign In failed, update UI appropriately
                Log.e(TAG, result.status.toString())
                // Passing null tells UserUtils there is no signed-in user.
                userUtils!!.updateUI(null)
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // An unresolvable error has occurred and Google APIs (including Sign-In) will not
        // be available.
        Log.d(TAG, "onConnectionFailed:$connectionResult")
    }


    override fun onStop() {
        super.onStop()
        // Only a listener created by a Google button click exists to remove. It stays stored, so
        // onStart can attach it again.
        if (mAuthListener != null) {
            mAuth!!.removeAuthStateListener(mAuthListener!!)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // onDestroy makes the same removal, which covers the case where onStop did not run before
        // destruction.
        if (mAuthListener != null) {
            mAuth!!.removeAuthStateListener(mAuthListener!!)
        }
    }

    override fun onStart() {
        super.onStart()
        // This re-attaches the listener removed in onStop when the fragment becomes visible again.
        if (mAuthListener != null) {
            mAuth!!.addAuthStateListener(mAuthListener!!)
        }
    }

    companion object {
        /**
         * This request code separates the Google sign-in result from Facebook results in
         * onActivityResult.
         */
        private val RC_SIGN_IN = 9001
        private val TAG = "LoginFrag"

        /**
         * To use this class, simply create a new instance of the fragment and use newInstance()

         * @return Fragment : [LoginFrag]
         */
        fun newInstance(): LoginFrag {
            val fragment = LoginFrag()
            return fragment
        }
    }


}
