// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessagingService): push messaging is a host service not served here, so this is a plain Service whose callbacks the app overrides.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    /** Called with each push message delivered to the app. */
    open fun onMessageReceived(remoteMessage: RemoteMessage) {
    }

    /** Called when a new registration token is issued. */
    open fun onNewToken(token: String) {
    }
}
