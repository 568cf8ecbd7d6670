// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseUser): the sign-in service is not served here, so no user is ever signed in; only the type the app reads is kept.
package com.google.firebase.auth

import android.net.Uri

abstract class FirebaseUser {
    abstract val uid: String
    abstract val email: String?
    abstract val displayName: String?
    abstract val photoUrl: Uri?
}
