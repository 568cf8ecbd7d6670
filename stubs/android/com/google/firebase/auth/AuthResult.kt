// Stand-in for Firebase Auth (com.google.firebase.auth.AuthResult): the sign-in service is not served here, so sign-in never produces one; only the type is kept.
package com.google.firebase.auth

interface AuthResult {
    val user: FirebaseUser?
}
