/*
 * Runs the last step of sign-up: the user picks email or phone, requests a one-time code, types
 * it, and the fragment registers the account once the code is accepted. The User built earlier
 * arrives through newInstance's arguments and is read in onCreate. onCreateView wires the views
 * and calls setAuthCallbacks, so Firebase auth and the phone callbacks exist before any button can
 * be pressed. getCode sends the code either by Firebase SMS or through the app's email endpoint;
 * for SMS, the verification id comes back through onCodeSent. verifyCode checks the typed code on
 * the channel currently selected and, on success, passes the user's fields to
 * UserUtils.registerUser.
 */
package ecommerce.com.masikini.user

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseTooManyRequestsException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.hbb20.CountryCodePicker
import com.raycoarana.codeinputview.CodeInputView
import com.raycoarana.codeinputview.OnCodeCompleteListener

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.User
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SignUpVerify : Fragment() {

    internal lateinit var rd_group: RadioGroup
    private lateinit var auth: FirebaseAuth
    internal lateinit var masikiniCore: MasikiniApplicationCore
    /**
     * Both getCode and verifyCode read this channel. It starts as "email" and changes only when
     * the radio group reports rd_mail or rd_phone. Switching between the two calls therefore
     * checks the code on a different channel from the one that sent it.
     */
    var selected: String = "email"
    internal lateinit var userObject: User
    internal lateinit var codePicker: CountryCodePicker
    private lateinit var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
    internal lateinit var doneButton: Button
    internal lateinit var getCodeButton: Button
    internal lateinit var codeInput: CodeInputView
    internal lateinit var phoneNumber: EditText
    internal lateinit var progress: ProgressBar
    /**
     * Holds the Firebase verification id from onCodeSent. It stays empty until an SMS has been
     * sent, and verifyCode's phone branch needs it to build the credential.
     */
    private var storedVerificationId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws when the fragment has no "user" argument, because a null cannot be cast
        // to User; newInstance is what stores it.
        userObject = arguments?.getSerializable("user") as User
        Log.e(TAG, userObject.email.toString())

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.verifyfrag, container, false)
        // Supplies the toasts and the network client used by both email branches.
        masikiniCore = MasikiniApplicationCore(context!!)
        codePicker = rootView.findViewById<View>(R.id.ccp) as CountryCodePicker
        doneButton = rootView.findViewById(R.id.done)
        getCodeButton = rootView.findViewById(R.id.getCodeButton)
        rd_group = rootView.findViewById<View>(R.id.rad_grp) as RadioGroup
        phoneNumber = rootView.findViewById(R.id.editText_carrierNumber) as EditText
        codeInput = rootView.findViewById(R.id.codeInput)
        progress = rootView.findViewById(R.id.progress)

        codeInput.addOnCompleteListener(object : OnCodeCompleteListener {
            override fun onCompleted(s: String) {
                codeInput.setEditable(true)
            }

        })

        //register editText
        codePicker.registerCarrierNumberEditText(phoneNumber)
        // Checked ids other than rd_mail and rd_phone leave selected unchanged.
        rd_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, i: Int) {
                when (i) {
                    R.id.rd_mail -> selected = "email"
                    R.id.rd_phone -> selected = "phone"

                }

            }
        })
        getCodeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                getCode()
            }
        })
        doneButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                verifyCode()
            }
        })

        // This runs before the view is returned, so auth and callbacks are already set when the
        // get-code and done buttons can first be clicked.
        setAuthCallbacks()
        return rootView
    }

    private fun setAuthCallbacks() {
        auth = FirebaseAuth.getInstance()
        // Firebase calls these after verifyPhoneNumber. Each one hides the progress bar, because
        // each ends the wait that getCode started.
        callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                // This callback will be invoked in two situations:
                // 1 - Instant verification. In some cases the phone number can be instantly
                //     verified without needing to send or enter a verification code.
                // 2 - Auto-retrieval. On some devices Google Play services can automatically
                //     detect the incoming verification SMS and perform verification without
                //     user action.
                Log.d(TAG, "onVerificationCompleted:$credential")
                progress.visibility = View.GONE
                // No code is typed here, so the credential signs in and registers as verifyCode does.
                auth.signInWithCredential(credential).addOnCompleteListener(context as FragmentActivity) { task ->
                    if (task.isSuccessful) {
                        UserUtils((context as FragmentActivity?)!!).registerUser(userObject.fname!!, userObject.email!!,
                                userObject.password!!, userObject.phone!!, userObject.cPassword!!, userObject.lname!!,
                                userObject.source, userObject.photo)
                    } else Log.w(TAG, "signInWithCredential:failure", task.exception)
                }
            }

            override fun onVerificationFailed(e: FirebaseException) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.w(TAG, "onVerificationFailed", e)
                progress.visibility = View.GONE
                // Only these two failure types get a toast; any other exception is only logged.
                if (e is FirebaseAuthInvalidCredentialsException) {
                    // Invalid request

                    masikiniCore.showToast("Invalid phone number.")
                } else if (e is FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                    masikiniCore.showToast("Quota exceeded.")
                }
            }

            override fun onCodeSent(
                    verificationId: String,
                    token: PhoneAuthProvider.ForceResendingToken
            ) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.d(TAG, "onCodeSent:$verificationId")
                progress.visibility = View.GONE
                // Save verification ID so we can use it later
                storedVerificationId = verificationId
            }
        }
    }

    private fun getCode() {
        progress.visibility = View.VISIBLE
        // Reads the number from the picker, which registerCarrierNumberEditText tied to
        // phoneNumber. A null result falls to the "Invalid Number" toast in the else branch.
        val number = codePicker.formattedFullNumber
        if (number != null) {
            progress.visibility = View.VISIBLE
            if (verifyNumber(number)) {
                // The number is saved on userObject whichever channel is chosen, because every
                // later registerUser call reads userObject.phone with !!. Verifying without a
                // prior successful getCode leaves phone as it came in the arguments.
                userObject.phone = number
                when (selected) {
                    "phone" ->
                        {
                            // Firebase sends the SMS and reports back through callbacks. The 60
                            // seconds is how long it may wait to auto-retrieve the code, which is
                            // the case where onVerificationCompleted fires without any typing.
                            PhoneAuthProvider.getInstance().verifyPhoneNumber(
                                    number,
                                    60,
                                    TimeUnit.SECONDS,
                                    context as FragmentActivity,
                                    callbacks
                            )
                            progress.visibility = View.VISIBLE
                        }

                    "email" -> masikiniCore.masikiniNetworkCall.getVerificationCode(userObject.email!!).enqueue(object : Callback<V2Response?> {


                        override fun onResponse(
                                call: Call<V2Response?>,
                                response: Response<V2Response?>
                        ) {

                            progress.visibility = View.GONE
                            // Retrofit gives a null body for non-success statuses, so such a reply
                            // shows no toast.
                            if (response.body() != null) {
                                val message = response.body()!!.message
                                masikiniCore.showToast(message!!)


                            }
                        }

                        override fun onFailure(call: Call<V2Response?>, t: Throwable) {
                            progress.visibility = View.GONE
                            try {
                                masikiniCore.showToast(R.string.please_check_your_internet)
                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                            }

                        }
                    })
                }
            }
        } else {
            masikiniCore.showToast("Invalid Number")
        }

    }

    /**
     * Checks length only, not content: any string longer than nine characters passes. For example,
     * a ten-character number returns true, while a nine-character one shows a toast and returns
     * false, and getCode then sends nothing.
     */
    private fun verifyNumber(number: String): Boolean {
        if (number.length > 9) return true
        masikiniCore.showToast("Invalid phone number")
        return false
    }

    private fun verifyCode() {
        progress.visibility = View.VISIBLE
        // The code is read as it stands when Done is pressed, so a partly filled input is still
        // sent to the chosen check.
        val code = codeInput.getCode()
        when (selected) {
            "phone" -> try {
                // The catch below covers getCredential refusing its arguments, as with the empty
                // id left when onCodeSent has not run in this fragment.
                val credential = PhoneAuthProvider.getCredential(storedVerificationId!!, code)
                auth.signInWithCredential(credential).addOnCompleteListener(
                        context as FragmentActivity
                ) { task ->
                    progress.visibility = View.GONE
                    // On success the user is registered with the same fields the email path uses,
                    // so both channels end in the same registerUser call.
                    if (task.isSuccessful) {
                        // Sign in success, update UI with the signed-in user's information
                        Log.d(TAG, "signInWithCredential:success")
                        task.result?.user
                        val utils = UserUtils((context as FragmentActivity?)!!)
                        utils.registerUser(
                                userObject.fname!!,
                                userObject.email!!,
                                userObject.password!!,
                                userObject.phone!!,
                                userObject.cPassword!!,
                                userObject.lname!!,
                                userObject.source,
                                userObject.photo
                        )
                    } else {
                        // Sign in failed, display a message and update the UI
                        Log.w(TAG, "signInWithCredential:failure", task.exception)
                        // Other failure types are only logged, with no toast.
                        if (task.exception is FirebaseAuthInvalidCredentialsException) {
                            // The verification code entered was invalid
                            masikiniCore.showToast("Invalid code")
                        }
                    }
                }
            } catch (e: IllegalArgumentException) {
                masikiniCore.showToast("Invalid Verification Id")
            }

            "email" -> masikiniCore.masikiniNetworkCall.verifyCode(userObject.email!!, code)
                    .enqueue(object : Callback<V2Response?> {
                        // Hides the progress bar and asks the user to check the connection, since
                        // the server gave no reply to read.
                        override fun onFailure(call: Call<V2Response?>, t: Throwable) {
                            try {
                                progress.visibility = View.GONE
                                masikiniCore.showToast(R.string.please_check_your_internet)

                            } catch (e: NullPointerException) {
                                e.printStackTrace()
                            }
                        }

                        // Only a non-null body is handled; with a null body nothing is shown and
                        // registration does not run.
                        override fun onResponse(call: Call<V2Response?>, response: Response<V2Response?>) {
                            if (response.body() != null) {
                                progress.visibility = View.GONE
                                val message = response.body()!!.message
                                // Registration runs only when the message equals "Code verified"
                                // exactly. Any other message, such as a rejection, is shown as a
                                // toast instead.
                                if (message == "Code verified") {
                                    try {
                                        val utils = UserUtils((context as FragmentActivity?)!!)
                                        // The empty catch swallows a NullPointerException from any
                                        // of the !! here, for example a missing lname or a
                                        // fragment no longer attached. In that case no
                                        // registration happens and nothing is shown.
                                        utils.registerUser(
                                                userObject.fname!!,
                                                userObject.email!!,
                                                userObject.password!!,
                                                userObject.phone!!,
                                                userObject.cPassword!!,
                                                userObject.lname!!,
                                                userObject.source,
                                                userObject.photo
                                        )
                                    } catch (e: NullPointerException) {
                                    }
                                } else {
                                    masikiniCore.showToast(message!!)

                                }
                            }
                        }
                    })

        }
    }

    companion object {
        private const val TAG = "Verify"
        /**
         * This is the way to create the fragment, because it stores the user under the "user" key
         * that onCreate reads. Because the value goes in as a Serializable, User must be
         * serializable for the put to succeed.
         */
        fun newInstance(user: User): SignUpVerify {
            val f = SignUpVerify()
            val args = Bundle()
            args.putSerializable("user", user)
            f.arguments = args
            return f
        }
    }
}
