// Stand-in for Firebase Auth (com.google.firebase.auth.PhoneAuthProvider): the SMS sign-in service is not served here, so every verification request fails as when the service cannot be reached.
package com.google.firebase.auth

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseNetworkException
import java.util.concurrent.TimeUnit

class PhoneAuthProvider private constructor() {

    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)

        abstract fun onVerificationFailed(e: FirebaseException)

        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {
        }

        open fun onCodeAutoRetrievalTimeOut(verificationId: String) {
        }
    }

    /** Handed to onCodeSent by the real service; never made here, since no code is ever sent. */
    class ForceResendingToken private constructor()

    /**
     * No SMS can be sent, so callbacks.onVerificationFailed is called with a
     * FirebaseNetworkException. As with the real service, it arrives later on the main thread,
     * not during this call.
     */
    fun verifyPhoneNumber(phoneNumber: String, timeout: Long, unit: TimeUnit, activity: Activity,
                          callbacks: OnVerificationStateChangedCallbacks) {
        if (phoneNumber.isEmpty()) throw IllegalArgumentException("Cannot verify empty phone number")
        Handler(Looper.getMainLooper()).post {
            callbacks.onVerificationFailed(FirebaseNetworkException(FirebaseAuth.UNREACHABLE))
        }
    }

    companion object {
        const val PROVIDER_ID = "phone"

        private val instance = PhoneAuthProvider()

        @JvmStatic
        fun getInstance(): PhoneAuthProvider = instance

        /** Throws IllegalArgumentException when the verification id or the code is empty. */
        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential {
            if (verificationId.isEmpty()) throw IllegalArgumentException("Given String is empty or null")
            if (smsCode.isEmpty()) throw IllegalArgumentException("Given String is empty or null")
            return PhoneAuthCredential(verificationId, smsCode)
        }
    }
}
