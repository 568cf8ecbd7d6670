// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): push messaging is a host service not served here, so subscriptions are only recorded.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseMessaging private constructor() {

    private val topics = LinkedHashSet<String>()

    /** The topics subscribed to so far, in order of first subscription. */
    val subscribedTopics: Set<String>
        get() = synchronized(topics) { LinkedHashSet(topics) }

    fun subscribeToTopic(topic: String): Task<Void> {
        if (!TOPIC_NAME.matches(topic)) {
            throw IllegalArgumentException("Invalid topic name: $topic does not match the allowed format [a-zA-Z0-9-_.~%]{1,900}")
        }
        synchronized(topics) { topics.add(topic) }
        return Tasks.forResult<Void>(null)
    }

    companion object {
        private val TOPIC_NAME = Regex("[a-zA-Z0-9-_.~%]{1,900}")
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
