// Stand-in for Firebase (com.google.firebase.FirebaseException): the Firebase services are not served here, so only the exception types the app names are kept.
package com.google.firebase

open class FirebaseException : Exception {
    constructor(message: String) : super(message)
    constructor(message: String, cause: Throwable) : super(message, cause)
}
