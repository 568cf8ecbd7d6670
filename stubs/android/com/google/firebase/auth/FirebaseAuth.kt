// Stand-in for Firebase Auth (com.google.firebase.auth.FirebaseAuth): the sign-in service is not served here, so this answers like a service that cannot be reached: nobody is signed in and every sign-in fails.
package com.google.firebase.auth

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseNetworkException

class FirebaseAuth private constructor() {

    /** Called on the main thread when a listener is added, and when the signed-in user changes. */
    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private val listeners = ArrayList<AuthStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Always null: no sign-in can succeed. */
    val currentUser: FirebaseUser?
        get() = null

    fun addAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners.add(listener) }
        mainHandler.post {
            val stillAdded = synchronized(listeners) { listeners.contains(listener) }
            if (stillAdded) listener.onAuthStateChanged(this)
        }
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }

    /** Fails with a FirebaseNetworkException, since the service cannot be reached. */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> =
            Tasks.forException(FirebaseNetworkException(UNREACHABLE))

    /** Nobody is signed in, so there is nothing to sign out and no listener is called. */
    fun signOut() {
    }

    companion object {
        internal const val UNREACHABLE =
                "A network error (such as timeout, interrupted connection or unreachable host) has occurred."

        private var instance: FirebaseAuth? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseAuth {
            var auth = instance
            if (auth == null) {
                auth = FirebaseAuth()
                instance = auth
            }
            return auth
        }
    }
}
