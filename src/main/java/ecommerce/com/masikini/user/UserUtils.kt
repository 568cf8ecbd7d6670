/*
 * Runs sign-in, registration, profile editing and complaint submission for one FragmentActivity,
 * with every server exchange sent as an asynchronous Retrofit call that returns a V2Response.
 * Google and Facebook sign-in both end in checkIfEmailExists. That call either logs in an existing
 * account through saveAndFinish or opens a prefilled SignUp fragment. The SignUp path then runs
 * registerUser, signUPUser, loginUser and saveAndFinish, in that order. All requests share one
 * ProgressDialog, which is shown before a call and hidden in its callbacks, and they read or write
 * the name, phone, photo, username and token preferences held by masikiniCore. googleSignIn must
 * run before signIn, because signIn uses the client that googleSignIn builds.
 */
package ecommerce.com.masikini.user

import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.iid.FirebaseInstanceId
import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.io.Serializable
import java.util.regex.Pattern
import org.json.JSONException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the hosting activity for dialogs, toasts, fragment transactions and finish(), so one
 * instance serves one activity and all its screens.
 */
class UserUtils(private val activity: FragmentActivity) : Serializable {

    /**
     * Stays null until googleSignIn builds it, and signIn passes whatever value it holds to the
     * sign-in intent.
     */
    private var mGoogleApiClient: GoogleApiClient? = null
    var masikiniCore: MasikiniApplicationCore
    /**
     * One dialog is shared by every request, so a later call's setMessage and show replace the
     * text of an earlier call that has not finished.
     */
    internal val progress: ProgressDialog

    init {

        masikiniCore = MasikiniApplicationCore(activity)
        progress = ProgressDialog(activity)


    }

    /**
     * The options request an ID token for the web client id, which firebaseAuthWithGoogle later
     * turns into a Firebase credential, and they also request the email. A new client is built
     * only when none exists or the current one is not connected. The returned listener does
     * nothing until it is registered on a FirebaseAuth.
     */
    internal fun googleSignIn(): FirebaseAuth.AuthStateListener {

        // [START config_signin]
        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
        // [END config_signin]


        if (mGoogleApiClient == null || mGoogleApiClient!!.isConnected == false) {

            // enableAutoManage ties the client's connect and disconnect to the activity's
            // lifecycle. If building throws, the exception is printed and mGoogleApiClient keeps
            // its previous value.
            try {
                // [START build_client]
                // Build a GoogleApiClient with access to the Google Sign-In API and the
                // options specified by gso.
                mGoogleApiClient = GoogleApiClient.Builder(activity)
                        .enableAutoManage(activity /* FragmentActivity */, GoogleApiClient.OnConnectionFailedListener { })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build()
                // [END build_client]
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // On each auth state change that has a current user, the listener forwards that user to
        // updateUI, which starts the backend email check. A signed-out state is only logged.
        return FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user != null) {
                // User is signed in
                Log.d(TAG, "onAuthStateChanged:signed_in:" + user.uid)
                updateUI(user)
            } else {
                // User is signed out
                Log.d(TAG, "onAuthStateChanged:signed_out")
            }
        }
    }

    /**
     * The intent is started from the fragment, so the result comes back to that fragment's
     * onActivityResult with SIGN_IN_CODE. A NullPointerException is printed, and in that case no
     * intent is started.
     */
    internal fun signIn(SIGN_IN_CODE: Int, fragment: LoginFrag) {

        try {
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
            fragment.startActivityForResult(signInIntent, SIGN_IN_CODE)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * This overload behaves the same way for the SignUp fragment.
     */
    internal fun signIn(SIGN_IN_CODE: Int, fragment: SignUp) {

        try {
            val signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient)
            fragment.startActivityForResult(signInIntent, SIGN_IN_CODE)
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    /**
     * The method goes on only when the user and the user's photo URL are both non-null, so a
     * Google user without a photo only produces the log line. The provider is always passed as
     * "google".
     */
    internal fun updateUI(user: FirebaseUser?) {
        if (user != null && user.photoUrl != null) {
            Log.e("User Object", "email : " + user.email + " name : " + user.displayName +
                    " photo : " + user.photoUrl + " ")
            val email = user.email
            val name = user.displayName
            val photo = user.photoUrl

            checkIfEmailExists(email, name, photo?.toString(), "google")
        } else {
            Log.e(TAG, "No user....")
        }
    }


    internal fun isEmail(email: String): Boolean {
        val EMAIL_PATTERN = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
        val pattern = Pattern.compile(EMAIL_PATTERN, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(email)
        return matcher.matches()
    }

    /**
     * Asks the backend whether the email is registered. A true status means an existing account,
     * which is logged in at once. A false status opens SignUp prefilled with the social profile.
     * Both name and email are force-unwrapped, so a null value throws before any request is made.
     */
    private fun checkIfEmailExists(email: String?, name: String?, photo: String?, signInWith: String) {
        progress.setMessage("Checking email status...")
        progress.show()

        // The name is split on runs of whitespace, and only the first two words are used later.
        // For example, "Ann Marie Ok" gives fname "Ann" and lname "Marie".
        val split = name!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val masikiniNetworkCall = masikiniCore.getMasikiniNetworkCall()

        val call = masikiniNetworkCall.check_if_email_exists(email!!)

        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {

                    // A missing body, such as the one from a non-2xx response, gives a null
                    // status, and that leads to the retry toast.
                    val status = response.body()?.status
                    Log.e(TAG, "email status " + status)
                    if (status == null) {
                        progress.hide()
                        masikiniCore.showToast(R.string.retry)
                    } else if (status) {

                        progress.hide()
                        val results = response.body()!!.results

                        val variations = masikiniCore.variationObject(results!!)

                        try {
                            // The phone is passed empty here. The token and the counts come from
                            // the server results. A NumberFormatException from parsing the counts
                            // is an IllegalArgumentException, so it is caught here, after
                            // saveAndFinish has already written the session and the preferences,
                            // and the activity then stays open.
                            saveAndFinish(email, name, photo, "", variations!!.token!!, variations.cartCount!!,
                                    variations.wishlistCount!!)
                        } catch (e: IllegalArgumentException) {
                            e.printStackTrace()
                        }


                    } else {

                        // Any provider other than "google" takes the Facebook branch. Both
                        // branches build the same Bundle and differ only in "source", which SignUp
                        // later hands back to registerUser.
                        if (signInWith.equals("google", ignoreCase = true)) {

                            progress.hide()
                            val up = SignUp.newInstance()
                            val b = Bundle()
                            b.putString("email", email)
                            b.putString("source", "google")
                            b.putString("fname", split[0])
                            b.putString("lname", if (split.size > 1) split[1] else "")
                            b.putString("photo", photo)
                            up.arguments = b
                            try {
                                // An IllegalStateException from commit is printed, and the
                                // fragment is then not shown.
                                activity.supportFragmentManager.beginTransaction().replace(R.id.container, up).commit()
                            } catch (e: IllegalStateException) {
                                e.printStackTrace()
                            }

                        } else {
                            //do facebook sign up

                            progress.hide()
                            val up = SignUp.newInstance()
                            val b = Bundle()
                            b.putString("email", email)
                            b.putString("source", "facebook")
                            b.putString("fname", split[0])
                            b.putString("lname", if (split.size > 1) split[1] else "")
                            b.putString("photo", photo)
                            up.arguments = b
                            activity.supportFragmentManager.beginTransaction().replace(R.id.container, up).commit()


                        }
                    }
                }

                // A network failure hides the dialog and asks the user to check the connection.
                // The catch also covers errors raised from the toast itself.
                override fun onFailure(call: Call<V2Response>, t: Throwable) {

                    try {
                        progress.hide()
                        masikiniCore.showToast(R.string.please_check_your_internet)
                        t.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            // This catch handles only exceptions thrown while the request is being enqueued.
            // Errors that happen later arrive through onFailure.
            e.printStackTrace()
            masikiniCore.showToast("Connection Error")
        }


    }

    /**
     * Exchanges the Google ID token for a Firebase credential and signs in with it. Nothing here
     * continues the login: on success the listener returned by googleSignIn sees the new user and
     * calls updateUI, so that listener must be registered for the flow to go on.
     */
    internal fun firebaseAuthWithGoogle(acct: GoogleSignInAccount, mAuth: FirebaseAuth) {

        // [START_EXCLUDE silent]
        Log.d(TAG, "firebaseAuthWithGoogle:" + acct.id!!)
        progress.setMessage("Logging in...")
        progress.show()
        // [END_EXCLUDE]

        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity) { task ->
                    Log.d(TAG, "signInWithCredential:onComplete:" + task.isSuccessful)

                    // If sign in fails, display a message to the user. If sign in succeeds
                    // the auth state listener will be notified and logic to handle the
                    // signed in user can be handled in the listener.
                    if (!task.isSuccessful) {
                        // On failure the user gets a toast, and the auth state stays signed out.
                        Log.w(TAG, "signInWithCredential", task.exception)
                        masikiniCore.showToast("Authentication failed.")
                    }


                    // The dialog is hidden whatever the outcome. The listener path then shows it
                    // again with checkIfEmailExists.
                    progress.hide()

                }
    }

    /**
     * Runs in this order: create the login session, store the profile preferences, set the global
     * cart and wish counts, register the push token, then close the activity. email, photo and
     * name are force-unwrapped, so any null value throws after the session has already been
     * created.
     */
    private fun saveAndFinish(email: String?, name: String?, photo: String?, userPhone: String, token: String,
                              cartCount: String, wishCount: String) {
        try {
            progress.hide()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        masikiniCore.createUserLoginSession()
        masikiniCore.savePref("username", email!!.trim { it <= ' ' })
        masikiniCore.savePref("phone", userPhone)
        masikiniCore.savePref("photo", photo!!)
        masikiniCore.savePref("name", name!!)
        masikiniCore.savePref("token", token)
        // The counts arrive as strings. For example, "3" becomes 3, while a non-numeric string
        // throws after all the preferences have already been saved.
        Config.cartCount =  Integer.parseInt(cartCount)
        Config.wishCount =  Integer.parseInt(wishCount)

        //let masikiniCore know firebase token
        val refreshedToken = FirebaseInstanceId.getInstance().getToken()
        Log.e(TAG, "token sent " + refreshedToken)
        // Without a token yet, FCMService.onNewToken sends it once it is issued.
        refreshedToken?.let { masikiniCore.sendRegistrationToServer(it, email) }

        masikiniCore.showToast("Logged In")
        // Finishing closes the login activity, and the paired animation plays on the way out.
        activity.finish()
        activity.overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
    }


    /**
     * When fname and lname are both empty, the call is a plain login, and the name and phone come
     * from the server. Otherwise the call comes right after registration, and the names and phone
     * the user just entered are saved instead.
     */
    internal fun loginUser(email: String, password: String, fname: String, lname: String, photo: String?,userPhone: String) {

        progress.setMessage("Logging in...")
        progress.show()

        val api = masikiniCore.getMasikiniNetworkCall()

        val call = api.login_user(email, password)

        try {
            call.enqueue(object : Callback<V2Response> {

                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {

                    // A response that is not successful takes neither branch, and no toast is
                    // shown.
                    if (response.isSuccessful) {
                        val status = response.body()!!.status

                        if (status!!) {

                            val results = response.body()!!.results

                            val variations = masikiniCore.variationObject(results!!)

                            // For example, after registering "Ann" and "Lee" the stored name is
                            // "Ann Lee", whatever name the server returns.
                            if (fname == "" && lname == "") {
                                saveAndFinish(email, variations!!.name, photo, variations.phone!!, variations.token!!,
                                        variations.cartCount!!, variations.wishlistCount!!)
                            } else {
                                saveAndFinish(email, "$fname $lname", photo, userPhone, variations!!.token!!,
                                        variations.cartCount!!, variations.wishlistCount!!)
                            }


                        } else {
                            // A false status hides the dialog and shows the server's message
                            // inside the failure toast.
                            progress.hide()
                            masikiniCore.showToast(" Log In Failed : " + response.body()!!.message)
                            Log.e(TAG, response.body()!!.message)
                        }
                    }
                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        masikiniCore.showToast(R.string.please_check_your_internet)
                        progress.hide()
                        t.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniCore.showToast("Connection Error")
        }

    }


    /**
     * Validates the form in a fixed order and calls signUPUser only when every check passes. Each
     * failure is shown through checkInternetDialog, and nothing is sent.
     */
    internal fun registerUser(firstName: String, email: String, password: String, phoneNumber: String,
                              cpassword: String, secondName: String, source: String?, photo: String?) {
        var userphone = phoneNumber
        val name = "$firstName $secondName"

        // A length of 1 or less counts as missing. Because name is always firstName plus a space,
        // two empty names give " ", whose length is 1, so they count as missing.
        if (name.length <= 1 || email.length <= 1 || password.length <= 1 || userphone.length <= 1
                || cpassword.length <= 1) {
            masikiniCore.checkInternetDialog("Some fields are missing")
        } else if (userphone.startsWith("0")) {
            // A leading zero is replaced with "256". For example, "0712345678" becomes "712345678"
            // and then "256712345678", which has 12 characters and so passes the 9 to 15 length
            // check.
            userphone = userphone.substring(1)
            userphone = "256$userphone"
            if (cpassword != password) {
                Log.e(TAG, "Passwords don't match")
                masikiniCore.checkInternetDialog("Passwords don't match")
            } else if (userphone.length < 9 || userphone.length > 15) {
                masikiniCore.checkInternetDialog("Please enter a valid phone Number")
            } else if (password.length < 6) {
                masikiniCore.checkInternetDialog("Password must have atleast 6 characters")
            } else if (!email.contains("@")) {
                masikiniCore.checkInternetDialog("Please provide a valid Email")
            } else {
                Log.i(TAG, "userphone $userphone source : $source")

                signUPUser(source, email, name, password, userphone, photo)
            }
        } else if (cpassword != password) {
            masikiniCore.checkInternetDialog("Passwords don't match")

        } else if (userphone.length < 9 || userphone.length > 15) {
            masikiniCore.checkInternetDialog("Please enter a valid phone Number")
        } else {
            Log.i(TAG, "userphone $userphone")

            signUPUser(source, email, name, password, userphone, photo)

        }


    }

    /**
     * Registers through the Google endpoint when source equals "google", ignoring case, and
     * through the plain endpoint otherwise. On success it logs in at once with the same
     * credentials, passing the split names so that loginUser saves the entered name and phone.
     */
    private fun signUPUser(source: String?, userEmail: String, name: String, userPassword: String,
                           userPhone: String, photo: String?) {

        // Trailing empty pieces are dropped. For example, "Ann " splits into "Ann" and "", which
        // leaves ["Ann"], so lname becomes "".
        val split = name.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val fname = split[0]
        val lname = if (split.size > 1) split[1] else ""

        progress.setMessage("Registering...")
        progress.show()

        if (source != null && source.equals("google", ignoreCase = true)) {
            Log.e(TAG, "google signup..")

            val api = masikiniCore.getMasikiniNetworkCall()
            val call = api.sign_up_user_google(userEmail, name, userPassword, userPhone, source)
            try {
                call.enqueue(object : Callback<V2Response> {

                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        // The dialog is hidden before the status is read, and loginUser shows it
                        // again with its own message.
                        progress.hide()
                        if (response.isSuccessful) {

                            val status = response.body()!!.status

                            if (status!!) {

                                // A successful registration goes straight on to login, and that
                                // login ends the activity through saveAndFinish.
                                loginUser(userEmail, userPassword, fname, lname, photo, userPhone)
                                Log.e(TAG, response.body()!!.message)

                            } else {
                                val response_text = response.body()!!.message
                                masikiniCore.showToast(response_text!!)

                                // When Google sign-up is refused, the message is shown and the
                                // activity is closed. The plain branch below only shows the
                                // message.
                                activity.finish()
                                activity.overridePendingTransition(R.anim.enter_left,
                                        R.anim.exit_right)
                            }
                        }
                    }

                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        try {
                            progress.hide()
                            t.printStackTrace()
                            masikiniCore.showToast(R.string.please_check_your_internet)
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                progress.hide()
                masikiniCore.showToast("Connection Error")
            }

        } else {
            Log.e(TAG, "normal signup.. $userEmail $name $userPhone")


            val api = masikiniCore.getMasikiniNetworkCall()

            val call = api.sign_up_user_non_google(userEmail, name, userPassword, userPhone)

            try {
                call.enqueue(object : Callback<V2Response> {

                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        if (response.isSuccessful) {

                            // Logs the full request URL of the sign-up call.
                            Log.e(TAG, call.request().url().toString())

                            progress.hide()
                            val status = response.body()!!.status

                            if (status!!) {

                                // The photo is passed as an empty string, so saveAndFinish stores
                                // an empty photo preference.
                                loginUser(userEmail, userPassword, fname, lname, "", userPhone)
                                Log.e(TAG, response.body()!!.message)

                            } else {
                                val response_text = response.body()!!.message
                                masikiniCore.showToast(response_text!!)
                            }
                        }
                    }

                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        try {
                            t.printStackTrace()
                            progress.hide()
                            masikiniCore.showToast(R.string.please_check_your_internet)
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }

                    }

                })
            } catch (e: Exception) {
                e.printStackTrace()
                progress.hide()
                masikiniCore.showToast("Connection Error")
            }

        }


    }




    /**
     * Sends a Graph "me" request with the Facebook access token, asking for the name, the email
     * and an 80 by 80 picture. When the callback runs, it forwards the result to
     * checkIfEmailExists with the provider "facebook".
     */
    internal fun extractFacebookData(loginResult: LoginResult) {
        val request = GraphRequest.newMeRequest(loginResult.accessToken) { `object`, response ->

            val jsonObject = response.jsonObject ?: return@newMeRequest

            // The picture URL is nested under picture, then data, then url. If the email field is
            // missing, getString throws a JSONException, which is printed, and no check is made.
            if (jsonObject.has("picture")) {
                Log.e("pic check fb", "true")
                try {
                    checkIfEmailExists(jsonObject.getString("email"), jsonObject.getString("first_name") + " " +
                            jsonObject.getString("last_name"), jsonObject.getJSONObject("picture")
                            .getJSONObject("data").getString("url"), "facebook")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                Log.e("pic check fb", "false")
                try {
                    checkIfEmailExists(jsonObject.getString("email"), jsonObject.getString("first_name") + " "
                            + jsonObject.getString("last_name"), "", "facebook")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

        }
        val parameters = Bundle()
        // These field names decide which keys the callback can read from the JSON response.
        parameters.putString("fields", "first_name, last_name, email,picture.width(80).height(80)")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Decides what to edit by checking which of the three edit views was tapped. address and
     * typedMessage are one-element arrays used to hand values out: address[0] receives the current
     * email, and typedMessage[0] receives the typed value.
     */
    internal fun editProfileField(imageButton: ImageView, address: Array<String?>, typedMessage: Array<String?>, email: TextView,
                               username: TextView, phone: TextView, editName: ImageView,
                               editPassword: ImageView, editPhoneNumber: ImageView) {
        progress.setMessage("Updating...")
        progress.show()

        address[0] = email.text.toString()
        val name = username.text.toString()

        // View.toString includes the object's identity hash, so equal strings here mean that the
        // same view instance was passed.
        if (imageButton.toString() == editName.toString()) {

            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("Edit Name")
            val input = EditText(activity)
            input.inputType = InputType.TYPE_CLASS_TEXT

            alertDialog.setView(input)

            // Empty input shows a toast, and no request is sent.
            alertDialog.setPositiveButton("Send",
                    DialogInterface.OnClickListener { dialog, which ->
                        if (input.text.toString().isNotEmpty()) {
                            typedMessage[0] = input.text.toString()

                            val masikiniNetworkCall = masikiniCore.getMasikiniNetworkCall()

                            // The update request carries the email, the new name and the stored
                            // token.
                            val call = masikiniNetworkCall.userUpdate(address[0]!!,
                                    typedMessage[0]!!,
                                    masikiniCore.getPref("token"))

                            try {
                                call.enqueue(object : Callback<V2Response> {
                                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                                        progress.hide()


                                        if (response.body() != null) {
                                            val status = response.body()!!.status
                                            if (status!!) {

                                                // On success the new name is saved, and the stored
                                                // token is replaced with the one the server returns.
                                                masikiniCore.savePref("name", typedMessage[0]!!)

                                                val results = response.body()!!.results

                                                val variations = masikiniCore.variationObject(results!!)

                                                masikiniCore.savePref("token", variations!!.token!!)

                                                masikiniCore.showToast(R.string.updated)

                                                username.text = typedMessage[0]
                                                Log.e("update name", "true")

                                            } else {
                                                Log.e("update  false : ", response.body()!!.message + "\n" + call.request().url())
                                            }
                                        }
                                    }

                                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                                        try {
                                            t.printStackTrace()
                                            progress.hide()
                                            masikiniCore.showToast(R.string.please_check_your_internet)
                                        } catch (e: NullPointerException) {
                                            e.printStackTrace()
                                        }

                                    }
                                })
                            } catch (e: Exception) {
                                e.printStackTrace()
                                masikiniCore.showToast("Connection Error")
                            }

                        } else {
                            masikiniCore.showToast(R.string.type_something)
                        }
                    })

            alertDialog.setNegativeButton("Cancel",
                    DialogInterface.OnClickListener { dialog, which ->
                        dialog.cancel()
                        // Cancelling the dialog hides the progress that was shown when editing
                        // began.
                        progress.hide()
                    })

            alertDialog.show()
        } else if (imageButton.toString() == editPassword.toString()) {

            progress.hide()
            // The password editor receives the displayed name and email. It is added to the "main"
            // back stack, so Back returns to this screen.
            val up = PasswordEdit.newInstance(name, address[0])
            activity.supportFragmentManager.beginTransaction().replace(R.id.container, up)
                    .addToBackStack("main").commit()

        } else if (imageButton.toString() == editPhoneNumber.toString()) {

            val alertDialog = AlertDialog.Builder(activity)
            alertDialog.setTitle("Edit your phone number")
            val input = EditText(activity)
            // The phone input type brings up a numeric keypad. The typed value is sent as entered,
            // without the leading-zero rewrite that registerUser applies.
            input.inputType = InputType.TYPE_CLASS_PHONE
            alertDialog.setView(input)

            alertDialog.setPositiveButton("Send",
                    DialogInterface.OnClickListener { dialog, which ->
                        if (input.text.toString().isNotEmpty()) {
                            typedMessage[0] = input.text.toString()

                            val masikiniNetworkCall = masikiniCore.getMasikiniNetworkCall()
                            val call = masikiniNetworkCall.phoneUpdate(address[0]!!,
                                    typedMessage[0]!!, masikiniCore.getPref("token"))

                            try {
                                call.enqueue(object : Callback<V2Response> {
                                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                                        progress.hide()


                                        if (response.body() != null) {
                                            val status = response.body()!!.status
                                            if (status!!) {
                                                Log.e("update status", "true")

                                                // The phone is saved exactly as typed, and the token
                                                // is refreshed from the response in the same way as
                                                // for the name.
                                                masikiniCore.savePref("phone", typedMessage[0]!!)

                                                val results = response.body()!!.results

                                                val variations = masikiniCore.variationObject(results!!)

                                                masikiniCore.savePref("token", variations!!.token!!)
                                                masikiniCore.showToast(R.string.updated)

                                                phone.text = typedMessage[0]
                                            } else {
                                                Log.e("update  false : ", response.body()!!.message + "\n" + call.request().url())
                                            }
                                        }
                                    }

                                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                                        try {
                                            progress.hide()
                                            t.printStackTrace()
                                            masikiniCore.showToast(R.string.please_check_your_internet)
                                        } catch (e: NullPointerException) {
                                            e.printStackTrace()
                                        }

                                    }
                                })
                            } catch (e: Exception) {
                                e.printStackTrace()
                                masikiniCore.showToast("Connection Error")
                            }

                        } else {
                            masikiniCore.showToast(R.string.type_something)
                        }
                    })

            alertDialog.setNegativeButton("Cancel",
                    DialogInterface.OnClickListener { dialog, which ->
                        progress.hide()
                        dialog.cancel()
                    })

            alertDialog.show()
        }
    }

    /**
     * Loads the profile with the stored username and token, fills the four TextViews and writes
     * the returned name, email, phone and token back to the preferences. The password field always
     * shows a fixed mask and never a real value.
     */
    internal fun parseTask(username: TextView, password: TextView, email: TextView, phone: TextView) {
        progress.setMessage("Getting details...")
        // Making the dialog not cancellable stops the user from dismissing it while the profile
        // request is still running.
        progress.setCancelable(false)
        progress.show()

        val masikiniNetworkCall = masikiniCore.getMasikiniNetworkCall()
        val call = masikiniNetworkCall.get_profile(masikiniCore.getPref("username"),
                masikiniCore.getPref("token"))

        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    progress.hide()


                    if (response.body() != null) {
                        val status = response.body()!!.status
                        if (status!!) {

                            val results = response.body()!!.results


                            val variations = masikiniCore.variationObject(results!!)

                            Log.e("profile status", "true")

                            val name = variations!!.name
                            val phoneNumber = variations.phone
                            val userEmail = variations.email

                            username.text = name
                            email.text = userEmail
                            password.text = "*****"
                            phone.text = phoneNumber
                            // The name, email and phone are force-unwrapped, so a success response
                            // that lacks any of them throws inside the callback.
                            masikiniCore.savePref("name", name!!)
                            masikiniCore.savePref("username", userEmail!!)
                            masikiniCore.savePref(MasikiniApplicationCore.KEY_PHONE, phoneNumber!!)

                            masikiniCore.savePref("token", variations.token!!)

                        } else {
                            Log.e("profile status", "false")
                        }
                    }
                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        progress.hide()
                        masikiniCore.showToast(R.string.please_check_your_internet)
                        t.printStackTrace()
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniCore.showToast("Connection Error")
        }

    }

    /**
     * Only attaches a click handler, so nothing is sent until the button is tapped. message[0]
     * receives the full text that was sent.
     */
    fun sendMessage(complaint_submit_button: Button, messagePanel: EditText, message: Array<String?>) {

        complaint_submit_button.setOnClickListener {
            // Only a completely empty field is rejected, so a message of spaces alone is still
            // sent.
            if (!messagePanel.text.toString().equals("", ignoreCase = true)) {
                val verReleaseNumeric = Build.VERSION.RELEASE
                val name = getDeviceName()
                // Appends a fixed app version, the OS release and the device name on separate
                // lines after the typed text.
                message[0] = messagePanel.text.toString() + "\nVersion 2.9.5" + "\nOS " + verReleaseNumeric + "\nModel " + name
                sendComplaint(message[0]!!)
                messagePanel.setText("")

            } else {
                masikiniCore.showToast(R.string.type_something)
            }
        }
    }

    /**
     * The complaint is sent with the stored username, name and token.
     */
    private fun sendComplaint(message: String) {

        progress.setMessage("Submitting Complaint...")
        progress.show()
        Log.e(TAG, message)

        val masikiniNetworkCall = masikiniCore.getMasikiniNetworkCall()
        val call = masikiniNetworkCall.send_complaint(masikiniCore.getPref("username"), message, masikiniCore.getPref("name"),
                masikiniCore.getPref("token"))

        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    progress.hide()

                    val status = response.body()?.status
                    // Comparing with true treats a missing body the same as a false status, so
                    // both lead to the retry toast.
                    if (status == true) {
                        masikiniCore.showToast("Complaint Sent")
                        Log.e(TAG, response.body()!!.message + " " + response.body()!!
                                .status)
                    } else {
                        masikiniCore.showToast(R.string.retry)
                        Log.e(TAG, response.body()?.message + " " + status)
                    }


                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        progress.hide()
                        masikiniCore.showToast(R.string.please_check_your_internet)
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            masikiniCore.showToast("Connection Error")
        }


    }

    /**
     * When the model already begins with the manufacturer, ignoring case, only the model is shown,
     * to avoid repeating the brand. For example, manufacturer "acme" with model "acme One" gives
     * "Acme One", while "acme" with "X1" gives "Acme X1".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model)
        } else {
            return capitalize(manufacturer) + " " + model
        }
    }


    /**
     * Upper-cases only the first character and returns null or empty input as "". For example,
     * "acme" becomes "Acme", and a string that already starts with a capital is returned
     * unchanged.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.length == 0) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }

    companion object {

        /**
         * This tag is shared by most of the log lines in this class.
         */
        private val TAG = "User Utils"
    }


}
