// Stand-in for Firebase (com.google.firebase.FirebaseTooManyRequestsException): the Firebase services are not served here, so only the exception types the app names are kept.
package com.google.firebase

class FirebaseTooManyRequestsException(message: String) : FirebaseException(message)
