// Stand-in for Firebase Auth (com.google.firebase.auth.AuthCredential): the sign-in service is not served here, so a credential only carries what it was built from.
package com.google.firebase.auth

/** What a user signs in with; provider names where it came from, e.g. "google.com" or "phone". */
open class AuthCredential internal constructor(val provider: String)
