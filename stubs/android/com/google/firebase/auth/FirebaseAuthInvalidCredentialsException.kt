// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthInvalidCredentialsException): the sign-in service is not served here, so only the exception types the app names are kept.
package com.google.firebase.auth

class FirebaseAuthInvalidCredentialsException(errorCode: String, message: String) : FirebaseAuthException(errorCode, message)
