// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.RemoteMessage): push messaging is a host service not served here, so a message is only its data map.
package com.google.firebase.messaging

/** A received push message. The public constructor lets a message be built by hand. */
class RemoteMessage(data: Map<String, String>) {
    val data: Map<String, String> = HashMap(data)
}
