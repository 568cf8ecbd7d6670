// Stand-in for Firebase Auth (com.google.firebase.auth.PhoneAuthCredential): the sign-in service is not served here, so a credential only carries what it was built from.
package com.google.firebase.auth

class PhoneAuthCredential internal constructor(val verificationId: String, val smsCode: String?)
    : AuthCredential(PhoneAuthProvider.PROVIDER_ID)
