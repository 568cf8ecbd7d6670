// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuthException): the sign-in service is not served here, so only the exception types the app names are kept.
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
