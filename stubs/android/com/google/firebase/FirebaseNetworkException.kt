// Stand-in for Firebase (com.google.firebase.FirebaseNetworkException): the Firebase services are not served here, so the sign-in stand-ins fail with this, as when the service cannot be reached.
package com.google.firebase

class FirebaseNetworkException(message: String) : FirebaseException(message)
