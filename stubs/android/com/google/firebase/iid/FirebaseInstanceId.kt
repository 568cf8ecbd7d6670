// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): push registration is a host service not served here, so the token is a random id kept for the process.
package com.google.firebase.iid

import java.util.UUID

class FirebaseInstanceId private constructor() {

    private val token = UUID.randomUUID().toString()

    /** The same token for the whole process. */
    fun getToken(): String? = token

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
