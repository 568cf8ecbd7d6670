/*
 * Robolectric tests for the orders, incomplete orders and wallet screens. Test data is made
 * directly through Backend.post calls carrying the user's stored token: order creates an order and
 * optionally pays it, and a wallet credit is made the same way. Screens are then reached from the
 * drawer or from a push-style intent. After each step, settle waits out the search debounce before
 * Backend.settle. Lists are read as rows of texts, choose answers list dialogs, and topUp runs the
 * amount entry followed by the method dialog.
 */
package ecommerce.com.masikini

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import ecommerce.com.masikini.nav.WebViewActivity
import ecommerce.com.masikini.nav.wallet.WalletFrag
import ecommerce.com.masikini.payment.MobileMoney
import ecommerce.com.masikini.payment.VisaWebInterface
import ecommerce.com.masikini.productdetails.ProductDetails
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.text.SimpleDateFormat
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrdersWalletTest {

    private val shoe = "Nike Air Zoom Pegasus 36 Running Shoe"

    /**
     * Read from preferences on every call rather than kept, so a token changed during a test is
     * picked up.
     */
    private fun token() = MasikiniApplicationCore(RuntimeEnvironment.getApplication()).getPref("token")

    private fun json(text: String): JsonObject = JsonParser.parseString(text).asJsonObject

    /** Buys an item now for the user, as the app's buy-now does, and pays it by MTN if asked. */
    private fun order(user: String, name: String, cost: String, paid: Boolean) {
        // The create response's tId is the transaction id used to pay this order.
        val tId = json(Backend.post("orders/create", "userId" to user, "token" to token(), "itemId" to "B07AMZ0001",
            "itemName" to name, "itemImage" to Backend.server.image("amz-0001.jpg"), "itemCost" to cost,
            "itemQuantity" to "1", "provider" to "amazon"))["tId"].asString
        if (!paid) return
        // Paying takes two calls: a payment request for the transaction, then a status check on
        // it. Orders left unpaid stay out of the orders list and appear under incomplete orders.
        Backend.post("payments/mtn", "userId" to user, "tId" to tId, "phone" to "0772123456", "token" to token())
        Backend.post("payments/mtnStatus/$tId", "token" to token())
    }

    /** Lets the search box's 500 ms debounce fire, then the app take what follows. */
    private fun settle() {
        // 700 ms leaves 200 ms of margin over the debounce.
        Thread.sleep(700)
        Backend.settle()
    }

    /** Opens MainActivity from a push notification, as the notification's intent does. */
    private fun push(type: String, body: String): MainActivity {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("fromNotification", true).putExtra("type", type).putExtra("body", body)
        // Builds the intent a notification tap would carry, without posting a notification, and
        // settles before returning.
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { settle() }
    }

    private fun drawer(activity: MainActivity, id: Int) {
        activity.navigationView!!.menu.performIdentifierAction(id, 0)
        settle()
    }

    private fun shown(activity: MainActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.container)

    private fun rows(activity: MainActivity): List<List<String>> {
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        return (0 until list.childCount).map { Backend.texts(list.getChildAt(it)) }
    }

    /** Types in the search box and waits (up to 5 s) for the debounced filter to show count rows. */
    private fun search(activity: MainActivity, term: String, count: Int): List<String> {
        activity.findViewById<EditText>(R.id.searchInput).setText(term)
        val end = System.currentTimeMillis() + 5000
        // The do-while settles at least once even when the row count already matches, so the count
        // left by the previous term is not accepted before the new filter runs. Once five seconds
        // pass, the current rows are returned anyway and the caller's assertion reports the
        // mismatch.
        do settle() while (rows(activity).size != count && System.currentTimeMillis() < end)
        // Only each row's first text, the displayed item name, is returned.
        return rows(activity).map { it[0] }
    }

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        settle()
    }

    private fun choose(label: String) {
        val list = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // first throws if no entry has the label, so a missing option fails the test here.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it) == label }
        // The row view is taken fresh from the adapter, and performItemClick delivers it to the
        // list's item-click listener as a tap would.
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        settle()
    }

    private fun topUp(activity: MainActivity, amount: String, method: String) {
        click(activity, R.id.top_up)
        activity.findViewById<EditText>(R.id.amount).setText(amount)
        click(activity, R.id.done_button)
        choose(method)
    }

    @Test
    fun orders() {
        val user = Backend.signIn()
        drawer(Backend.launch(), R.id.orders)
        // With no orders yet, opening the list only shows a toast.
        assertEquals("No orders", ShadowToast.getTextOfLatestToast())

        order(user, shoe, "150000", paid = true)
        order(user, "Kettle", "45000", paid = true)
        order(user, "Unpaid Blender Jug", "90000", paid = false)
        // The rows hold the paid orders, newest first, and leave out the unpaid one. Names appear
        // in a shortened form and costs are grouped, so 45000 shows as UGX 45,000.
        val activity = push("payment", "true")
        assertEquals(listOf(listOf("Kettle", "ID: B07AMZ0001", "UGX 45,000", "Quantity : 1"),
            listOf("Air Zoom Pegasus", "ID: B07AMZ0001", "UGX 150,000", "Quantity : 1")), rows(activity))
    }

    @Test
    fun orderSearch() {
        val user = Backend.signIn()
        order(user, shoe, "150000", paid = true)
        order(user, "Philips Electric Kettle 1.7L", "45000", paid = true)
        val activity = Backend.launch()
        drawer(activity, R.id.orders)
        // The filter ignores case, so KETTLE matches the kettle. A term with no match gives zero
        // rows, and an empty term brings back both rows, newest first.
        assertEquals(listOf("Electric Kettle 1.7L"), search(activity, "KETTLE", 1))
        assertEquals(listOf<String>(), search(activity, "watch", 0))
        assertEquals(listOf("Electric Kettle 1.7L", "Air Zoom Pegasus"), search(activity, "", 2))
    }

    @Test
    fun trackOrder() {
        val user = Backend.signIn()
        order(user, "Kettle", "45000", paid = false)
        // The first incomplete order supplies the server's own id, item, transaction, date and
        // domain values, while name and provider are set here.
        val unpaid = json(Backend.post("orders/incomplete/$user/1", "token" to token()))["results"].asJsonArray[0].asJsonObject
        val body = JsonObject().apply {
            for (key in listOf("id", "itemId", "tId", "date", "domain")) add(key, unpaid[key])
            addProperty("name", "Kettle")
            addProperty("provider", "ebayuk")
        }
        var activity = push("orders", body.toString())
        // An unpaid order has no delivery date yet. The page says awaiting payment, hides the
        // progress bar and shows the error label.
        assertTrue(Backend.texts(activity.findViewById<View>(R.id.order_details)).containsAll(listOf("From: UK", "Expected on: awaiting payment")))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.order_progress).visibility)
        assertTrue(activity.findViewById<View>(R.id.errorLabel).isShown)

        order(user, shoe, "150000", paid = true)
        activity = Backend.launch()
        drawer(activity, R.id.orders)
        activity.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        settle()
        // A paid order is expected fourteen days from now: 14 × 24 × 3600 × 1000 = 1,209,600,000
        // ms added to the current time, formatted as yyyy-MM-dd.
        val expected = SimpleDateFormat("yyyy-MM-dd").format(Date(System.currentTimeMillis() + 14L * 24 * 3600 * 1000))
        assertTrue(Backend.texts(activity.findViewById<View>(R.id.order_details)).contains("Expected on: $expected"))
        assertTrue(activity.findViewById<View>(R.id.order_progress).isShown)
        click(activity, R.id.orderAgain)
        // Order again opens the product's details screen.
        assertTrue(shown(activity) is ProductDetails)

        activity.onBackPressed()
        settle()
        click(activity, R.id.archive)
        // Archiving the only order reloads an empty list, so the No orders toast comes after the
        // archive toast. showedToast finds the earlier one.
        assertTrue(ShadowToast.showedToast("Order Archived"))
        assertEquals("No orders", ShadowToast.getTextOfLatestToast())
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
    }

    @Test
    fun incompleteOrders() {
        val user = Backend.signIn()
        order(user, shoe, "3000", paid = false)
        val activity = Backend.launch()
        drawer(activity, R.id.incomplete_orders)
        assertEquals("Air Zoom Pegasus", rows(activity).single()[0])

        activity.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        settle()
        assertTrue(Backend.texts(ShadowDialog.getLatestDialog()).contains("Select Payment Method"))
        choose("Mtn Mobile Money")
        assertTrue(shown(activity) is MobileMoney)
        // The 3000 order is shown as UGX 3,330 on the payment screen, 330 more than the order's
        // cost.
        assertTrue(activity.findViewById<TextView>(R.id.warningPrice).text.contains("UGX 3,330"))

        // paid meanwhile: back on the list, a pull to refresh empties it
        val tId = json(Backend.post("orders/incomplete/$user/1", "token" to token()))["results"].asJsonArray[0].asJsonObject["tId"].asString
        Backend.post("payments/mtn", "userId" to user, "tId" to tId, "phone" to "0772123456", "token" to token())
        Backend.post("payments/mtnStatus/$tId", "token" to token())
        activity.onBackPressed()
        settle()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").also { it.isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        settle()
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.recycler).adapter!!.itemCount)
    }

    @Test
    fun expiredSession() {
        Backend.signIn()
        val activity = Backend.launch()
        // Replaces the stored token, so every screen's request is made with a token the server
        // does not accept.
        MasikiniApplicationCore(activity).savePref("token", "expired")
        for (item in listOf(R.id.orders, R.id.incomplete_orders, R.id.wallet)) {
            drawer(activity, item)
            // For each screen the latest dialog must be closed and an error toast shown instead of
            // data.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
            assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast())
        }
        // The progress view must be hidden again after all three failures.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun wallet() {
        val user = Backend.signIn()
        // A 5000 wallet credit is made with the phone in its 256-prefixed form, then completed by
        // the status call.
        val tId = json(Backend.post("payments/mtnWalletCredit", "userId" to user, "amount" to "5000",
            "phone" to "256772123456", "token" to token()))["results"].asJsonObject["tId"].asString
        Backend.post("payments/mtnStatus/$tId", "token" to token())
        val activity = Backend.launch()
        drawer(activity, R.id.wallet)
        assertEquals("UGX 5,000", activity.findViewById<TextView>(R.id.balance_label).text.toString())
        assertEquals("UGX 0", activity.findViewById<TextView>(R.id.debt_label).text.toString())
        // A single transaction card shows the top-up label first and the amount third. Unlike the
        // balance labels, the amount has no space after UGX.
        val card = rows(activity).single()
        assertEquals("Top up (MTN)", card[0])
        assertEquals("UGX5,000", card[2])
    }

    @Test
    fun topUpMobileMoney() {
        Backend.signIn()
        val activity = Backend.launch()
        drawer(activity, R.id.wallet)
        // A top-up through this mobile money option completes and returns to the wallet with the
        // new balance.
        topUp(activity, "20000", "Airtel Money")
        activity.findViewById<EditText>(R.id.phone).setText("0752123456")
        click(activity, R.id.done_button)
        click(activity, R.id.completeMtnPayment)
        assertTrue(shown(activity) is WalletFrag)
        assertEquals("UGX 20,000", activity.findViewById<TextView>(R.id.balance_label).text.toString())

        topUp(activity, "5000", "Mtn Mobile Money")
        activity.findViewById<EditText>(R.id.phone).setText("0752123456")
        click(activity, R.id.done_button)
        // The same local number is declined by the other option, and the toast shows it in
        // prefixed form: 0752123456 becomes 256752123456.
        assertEquals("Payment declined: 256752123456 is not an MTN mobile money number", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun topUpVisa() {
        Backend.signIn()
        val activity = Backend.launch()
        drawer(activity, R.id.wallet)
        topUp(activity, "10000", "Use Visa card")
        // The card option opens a web page whose URL carries the entered amount.
        assertTrue(shown(activity) is WebViewActivity)
        val page = activity.findViewById<WebView>(R.id.webView)
        assertTrue(shadowOf(page).lastLoadedUrl.contains("amount=10000"))

        (shadowOf(page).getJavascriptInterface("VisaPay") as VisaWebInterface).paymentFinished(true, "Wallet Credited")
        settle()
        assertTrue(shown(activity) is WalletFrag)
        assertTrue(Backend.texts(ShadowDialog.getLatestDialog()).contains("Wallet Credited"))
    }
}
