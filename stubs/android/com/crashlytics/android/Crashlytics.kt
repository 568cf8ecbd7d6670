// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): the Fabric crash service is retired, so this only keeps the user details it is told.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit() {

    companion object {
        @Volatile
        private var email: String? = null
        @Volatile
        private var name: String? = null

        @JvmStatic
        fun setUserEmail(email: String?) {
            this.email = email
        }

        @JvmStatic
        fun setUserName(name: String?) {
            this.name = name
        }

        @JvmStatic
        fun getUserEmail(): String? = email

        @JvmStatic
        fun getUserName(): String? = name
    }
}
