/*
 * Receives Firebase Cloud Messaging events for the app. On a new registration token it subscribes
 * the device to the "android" and "masikini" topics and, for a logged-in user, hands the token and
 * stored username to MasikiniApplicationCore. Each data message becomes a system notification;
 * tapping it opens MainActivity with the payload type and, for orders, search, promotions and
 * payment, the body as extras. Messages of type general are also saved to Realm. Every data
 * message needs message and title keys, or no notification is shown.
 */
package ecommerce.com.masikini.firebase

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson

import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.realmmodels.NotificationsModelNew
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Calendar

class FCMService : FirebaseMessagingService() {
    /**
     * Assigned only in onNewToken; onMessageReceived does not use it.
     */
    lateinit var masikiniCore: MasikiniApplicationCore
    internal var gson = Gson()

    /**
     * Called when a new FCM registration token is issued; subscribes to the app topics
     * and sends the token to the server for a logged-in user.
     */
    override fun onNewToken(token: String) {
        masikiniCore = MasikiniApplicationCore(this)
        // Runs on every token refresh, so the device stays in both topics whatever the new token
        // is.
        FirebaseMessaging.getInstance().subscribeToTopic("android")
        FirebaseMessaging.getInstance().subscribeToTopic("masikini")
        Log.d(TAG, "Refreshed token")
        // Only a logged-in user has a username to pair with the token; otherwise the token is not
        // sent from here.
        if (masikiniCore.isUserLoggedIn) {
            val username = masikiniCore.getPref("username")
            Log.e(TAG, "username from notification token refresh $username")
            // A failure while sending is printed and swallowed, so the token callback itself does
            // not crash.
            try {
                masikiniCore.sendRegistrationToServer(token, username)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else Log.e(TAG,"not logged in")
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            // Messages with an empty data map are ignored, so no notification is built for them
            // here.
            if (remoteMessage.data.isNotEmpty()) {
                Log.e(TAG, "Message data payload: "
                        + "\n body" + remoteMessage.data["body"]
                        + "\n type " + remoteMessage.data["type"]
                        + "\n message" + remoteMessage.data["message"]
                        + "\n title " + remoteMessage.data["title"])
                val intent = Intent(this, MainActivity::class.java)
                // SINGLE_TOP lets a MainActivity already at the top of its task receive these
                // extras through onNewIntent instead of a new instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("fromNotification", true)
                intent.putExtra("type",remoteMessage.data["type"])
                // Routed types copy body into the intent. Example: type search with body shoes
                // gives MainActivity type=search and body=shoes. For general the body is not
                // passed; the message and title are stored in the notifications table instead.
                when(remoteMessage.data["type"]){
                    "orders" -> intent.putExtra("body",remoteMessage.data["body"])
                    "search" -> {
                        intent.putExtra("body",remoteMessage.data["body"])
                        Log.e(TAG,"search term : "+remoteMessage.data["body"])
                    }
                    "promotions" -> {
                        intent.putExtra("body",remoteMessage.data["body"])
                        Log.e(TAG,"url : "+remoteMessage.data["body"])
                    }
                    "payment" -> {
                        intent.putExtra("body",remoteMessage.data["body"])
                        Log.e(TAG,"payment : "+remoteMessage.data["body"])
                    }
                    "general" -> addToNotificationsTable(remoteMessage.data["message"]!!,
                            remoteMessage.data["title"]!!)
                }
                // A missing message or title makes !! throw NullPointerException, which is caught
                // below. Nothing is shown then and, for general, nothing is stored, because that
                // call also uses !!.
                sendNotification(remoteMessage.data["message"]!!, remoteMessage.data["title"]!!,intent)
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }


    }

    /**
     * Writes one NotificationsModelNew row with today's date as text and the current time in
     * milliseconds. The write runs in its own transaction on the default Realm, and that instance
     * is closed afterwards.
     */
    private fun addToNotificationsTable(body: String, title: String) {
        Log.e(TAG, "add started")
        val time = Calendar.getInstance()
        // Two-digit day, abbreviated month name and four-digit year, formatted in the device's
        // default locale.
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy")
        val currentDate = dateFormat.format(time.time)

        val mRealm = Realm.getDefaultInstance()
        mRealm.beginTransaction()

        Log.e(TAG, "writing to realm...." + time.timeInMillis)
        val notification = NotificationsModelNew()
        notification.notificationTitle=title
        notification.notificationMessage=body
        notification.notificationDate=currentDate
        notification.timeStamp=time.timeInMillis
        mRealm.copyToRealmOrUpdate(notification)
        mRealm.commitTransaction()
        mRealm.close()
    }


    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private fun sendNotification(msgBody: String, msgTitle: String,notificationsIntent:Intent) {
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap carries the latest message's intent.
        val pendingIntent = PendingIntent.getActivity(this, 0, notificationsIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // The collapsed view shows at most ten characters plus an ellipsis, e.g. "Order shipped!"
        // becomes "Order ship...". The expanded BigTextStyle still shows the full body.
        var contentText = msgBody
        try {
            if (msgBody.length > 10) {
                contentText = msgBody.substring(0, 10) + "..."
            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification)
                .setContentTitle(msgTitle)
                .setContentText(contentText)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setColor(resources.getColor(R.color.derrick_color_light))
                .setContentIntent(pendingIntent)
                .setStyle(NotificationCompat.BigTextStyle().bigText(msgBody))


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id 0 makes each new message replace the previous notification rather than
        // stack beside it.
        notificationManager.notify(0, notificationBuilder.build())

    }

    companion object {

        private val TAG = "MyFirebaseMsgService"

    }


}
