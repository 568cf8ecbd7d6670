/*
 * Robolectric tests for push notifications. A data message is fed to FCMService and the posted
 * notification is checked. Its content intent then starts MainActivity, which picks its screen
 * from the message type: search, orders, payment, promotions or general. push returns the
 * notification posted under id 0. open starts the activity from that notification's saved intent,
 * and rows reads the visible notification rows as text.
 */
package ecommerce.com.masikini

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.squareup.picasso.PicassoProvider
import ecommerce.com.masikini.firebase.FCMService
import ecommerce.com.masikini.nav.WebViewActivity
import ecommerce.com.masikini.search.SearchResults
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Delivers a push to the app's messaging service as the host would; returns what it posts. */
    private fun push(type: String, title: String, message: String, body: String = ""): Notification {
        // A new service instance is set up for every push, and the message carries only data
        // fields.
        Robolectric.setupService(FCMService::class.java)
            .onMessageReceived(RemoteMessage(mapOf("type" to type, "title" to title, "message" to message, "body" to body)))
        // Only the notification posted under id 0 is returned.
        return shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(0)
    }

    /** Taps a posted notification: MainActivity starts with the intent the notification carries. */
    private fun open(notification: Notification): MainActivity {
        Backend.server
        // Picasso takes its application context from PicassoProvider, so the provider is
        // registered before the activity starts.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // savedIntent is the Intent wrapped by the notification's PendingIntent, so the activity
        // gets exactly the extras the notification carries. setup then runs it through create,
        // start, resume and visible.
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup().get()
        Backend.settle()
        return activity
    }

    private fun rows(activity: MainActivity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.listView)
        // Only children the RecyclerView has laid out are read, so each visible row comes back as
        // its list of texts.
        return (0 until list.childCount).map { Backend.texts(list.getChildAt(it)) }
    }

    /**
     * Uses the default locale, matching the date column that rows are compared against.
     */
    private val today get() = SimpleDateFormat("dd-MMM-yyyy").format(Date())

    @Test
    fun receivePush() {
        val notification = push("search", "Sale", "Shoes -20%", "shoes")
        assertEquals("Sale", shadowOf(notification).contentTitle)
        assertEquals("Shoes -20%", shadowOf(notification).contentText)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        // The tap target is marked with fromNotification and carries the push type and body as
        // extras.
        assertTrue(intent.getBooleanExtra("fromNotification", false))
        assertEquals(listOf("search", "shoes"), listOf(intent.getStringExtra("type"), intent.getStringExtra("body")))

        val email = Backend.signIn()
        // A new token for the signed-in user must subscribe the app to both topics and be stored
        // by the backend under the user's email.
        Robolectric.setupService(FCMService::class.java).onNewToken("push-token-$email")
        Backend.settle()
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.containsAll(listOf("android", "masikini")))
        assertEquals("push-token-$email", Backend.server.shop.pushToken(email))
    }

    @Test
    fun openOrdersPush() {
        // Order JSON used as the push body. On screen its date changes from yyyy-MM-dd HH:mm:ss to
        // MMM dd yyyy HH:mm, and the uk domain shows as From: UK.
        val order = """{"itemId":"B01","name":"Blue kettle","date":"2019-03-05 14:07:00","provider":"ebayuk","domain":"uk","id":"7","tID":"T42"}"""
        val activity = open(push("orders", "Your order", "Your kettle has shipped", order))
        assertEquals("Tracking details", activity.supportActionBar!!.title)
        assertTrue(Backend.texts(activity.findViewById(R.id.container)).containsAll(listOf("Item ID: B01", "Blue kettle",
            "Transaction ID: T42", "Purchased on: Mar 05 2019 14:07", "From: UK")))
    }

    @Test
    fun openSearchPush() {
        val activity = open(push("search", "Kettles", "Kettles are on sale", "kettle"))
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is SearchResults)
        assertEquals("kettle", activity.supportActionBar!!.title)
    }

    @Test
    fun openPaymentPush() {
        val email = Backend.signIn()
        val core = MasikiniApplicationCore(app)
        // A cart item and both pending-payment flags are set up so that the payment push has state
        // to settle.
        Backend.post("cart/add", "userId" to email, "token" to core.getPref("token"), "itemId" to "B01", "itemQuantity" to "1", "itemCost" to "5000")
        core.savePref(Config.pending, "true")
        core.savePref(Config.pendingMtn, "true")
        val activity = open(push("payment", "Payment", "Your payment went through", "true"))
        assertEquals("Orders", activity.supportActionBar!!.title)
        // A payment push with body true opens Orders and resets both pending flags to empty
        // strings. The cart is then left with zero items.
        assertEquals(listOf("", ""), listOf(core.getPref(Config.pending), core.getPref(Config.pendingMtn)))
        assertTrue(Backend.post("cart/get/$email", "token" to core.getPref("token")).contains("\"0 items in cart\""))
    }

    @Test
    fun openPromotionsPush() {
        // For promotions the push body is the URL that the web fragment loads.
        val activity = open(push("promotions", "Promotions", "Big sale this week", "https://www.shop.example/sale.php"))
        assertEquals("Promotions", activity.supportActionBar!!.title)
        val page = activity.supportFragmentManager.findFragmentById(R.id.container) as WebViewActivity
        assertEquals("https://www.shop.example/sale.php", shadowOf(page.webView).lastLoadedUrl)
    }

    @Test
    fun openGeneralPush() {
        Backend.signIn()
        val activity = open(push("general", "Hello", "Welcome to the shop"))
        assertEquals("Notifications", activity.supportActionBar!!.title)
        // A general push is stored and listed first, as title, message and the date it arrived.
        assertEquals(listOf("Hello", "Welcome to the shop", today), rows(activity)[0])
    }

    @Test
    fun notificationPanel() {
        Backend.signIn()
        push("general", "First", "Older news")
        Thread.sleep(5) // the time stamp is the stored notification's key
        push("general", "Second", "Newer news")
        val activity = Backend.launch()
        activity.navigationView!!.menu.performIdentifierAction(R.id.notifications, 0)
        Backend.settle()
        // Rows are newest first, so the second push appears above the first.
        assertEquals(listOf(listOf("Second", "Newer news", today), listOf("First", "Older news", today)), rows(activity).take(2))

        activity.findViewById<RecyclerView>(R.id.listView).getChildAt(0).performClick()
        // Tapping a row opens a dialog that holds the full message.
        assertTrue(Backend.texts(ShadowDialog.getLatestDialog()).contains("Newer news"))

        // button2 clears the stored notifications, after which the list has no rows and the empty
        // view shows.
        activity.findViewById<Button>(R.id.button2).performClick()
        Backend.settle()
        assertEquals(emptyList<List<String>>(), rows(activity))
        assertTrue(activity.findViewById<TextView>(R.id.empty).isShown)
    }
}
