// Stand-in for Firebase Auth (com.google.firebase.auth.GoogleAuthProvider): the sign-in service is not served here, so this only builds the credential to hand to FirebaseAuth.
package com.google.firebase.auth

class GoogleAuthProvider private constructor() {

    private class GoogleAuthCredential(val idToken: String?, val accessToken: String?) : AuthCredential(PROVIDER_ID)

    companion object {
        const val PROVIDER_ID = "google.com"

        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential {
            if (idToken.isNullOrEmpty() && accessToken.isNullOrEmpty()) {
                throw IllegalArgumentException("Must specify an idToken or an accessToken.")
            }
            return GoogleAuthCredential(idToken, accessToken)
        }
    }
}
