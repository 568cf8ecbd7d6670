/*
 * Drives MainActivity under Robolectric through the cart, the wishlist and four ways to pay (MTN,
 * Airtel, Visa card and wallet). Each test first seeds server data with Backend.post and then
 * opens the app with Backend.launch. Every user step is wrapped in a wait: until runs the main
 * looper until a condition holds or 10 seconds pass, and toasted, click and open are built on it,
 * so a test goes on only once that step's answer has shown. Results are read back as view texts,
 * toasts, the latest dialog, the toolbar title and the menu badges. mobileMoneyFees calls
 * PaymentUtils directly and needs no activity.
 */
package ecommerce.com.masikini

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import ecommerce.com.masikini.payment.PaymentUtils
import ecommerce.com.masikini.payment.VisaWebInterface
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.time.Duration
import java.util.Locale
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CartPaymentTest {

    /**
     * Reads the "token" preference left by the signed-in session, so that server calls made
     * straight from the test carry the same token as the app.
     */
    private fun token() = MasikiniApplicationCore(RuntimeEnvironment.getApplication()).getPref("token")

    /** Signs a fresh user in and waits until the login's answer has been taken. */
    private fun addToCart(email: String, name: String, cost: Int, quantity: Int) {
        // Puts an item in the user's cart on the server directly, using the name as both id and
        // name; cost and quantity go as strings, so cost 15000 and quantity 2 add UGX 30,000 to
        // the cart total.
        Backend.post("cart/add", "userId" to email, "itemId" to name, "itemName" to name, "itemImage" to Backend.server.image("$name.png"),
            "itemCost" to "$cost", "itemQuantity" to "$quantity", "provider" to "amazonus", "token" to token())
    }

    /** Runs the main looper, which takes the server's answers, until the condition holds (10 s at most). */
    private fun until(condition: () -> Boolean) {
        // The deadline uses wall-clock time because server answers arrive on other threads; when
        // it passes the loop simply stops, and the caller's assertion then reports what is
        // missing.
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            // Idling the main looper runs the callbacks that server answers have posted, and the
            // short sleep gives those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        Backend.settle()
    }

    private fun toasted(action: () -> Unit) {
        // The toast count is taken before the action, so the wait ends on a new toast even when
        // its text matches the previous one.
        val toasts = ShadowToast.shownToastCount()
        action()
        until { ShadowToast.shownToastCount() > toasts }
    }

    /**
     * shows defaults to true, so a click without a condition gets no looping, only the single
     * settle pass that until makes at its end.
     */
    private fun click(activity: MainActivity, id: Int, shows: () -> Boolean = { true }) {
        activity.findViewById<View>(id).performClick()
        until(shows)
    }

    /**
     * The list is looked up inside the container on every call, because opening another drawer
     * item replaces the fragment and its RecyclerView; the result is null while no such list is
     * shown.
     */
    private fun recycler(activity: MainActivity) = activity.findViewById<View>(R.id.container).findViewById<RecyclerView?>(R.id.cart)

    /** Opens a drawer item (cart or wishlist) and waits for its rows. */
    private fun open(activity: MainActivity, id: Int) {
        // The old list is kept so that the wait ends only on the new screen's RecyclerView, not on
        // the outgoing one, which also has an adapter.
        val before = recycler(activity)
        activity.navigationView!!.menu.performIdentifierAction(id, 0)
        until { recycler(activity).let { it != null && it !== before && it.adapter != null } }
    }

    private fun rows(activity: MainActivity): List<View> {
        val recycler = recycler(activity)!!
        // A measure and layout pass at a fixed 1080x1920 makes the RecyclerView create its child
        // views; without it childCount stays zero. Only the rows that fit in that height are
        // returned.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 1080, 1920)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
    }

    private fun text(activity: MainActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun title(activity: MainActivity) = activity.supportActionBar!!.title.toString()

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * as? and == true turn a missing dialog or a different dialog type into false instead of an
     * exception, so this can serve as a wait condition.
     */
    private fun dialogShows(text: String) = (ShadowDialog.getLatestDialog() as? AlertDialog)?.let { Backend.texts(it).contains(text) } == true

    private fun placed(activity: MainActivity) = title(activity) == "Order Placed"

    /**
     * These are the texts of the action view of a toolbar menu item, which is the count badge
     * drawn on the cart or wishlist icon.
     */
    private fun badge(activity: MainActivity, id: Int): List<String> =
        Backend.texts(activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id).actionView!!)

    /** The cart badge once the cart has been cleared and the drawer opened, which redraws the toolbar's menu. */
    private fun cartBadgeAfterDrawer(activity: MainActivity): List<String> {
        // The wait is on the shared Config.cartCount first; the drawer is then opened without
        // animation so that the menu is redrawn with the new count.
        until { Config.cartCount == 0 }
        activity.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        Backend.settle()
        return badge(activity, R.id.cart)
    }

    /** Checks out the cart and picks a payment method in the dialog. */
    private fun checkout(activity: MainActivity, method: String) {
        click(activity, R.id.checkout) { dialogShows("Select Payment Method") }
        val list = dialog().listView
        // The method is found by its label, not by a fixed position; first throws if the dialog
        // does not offer it.
        val i = (0 until list.adapter.count).first { list.adapter.getItem(it) == method }
        // performItemClick needs a view, so getView builds one for that row, because the dialog's
        // list may not have laid the row out.
        val pick = { list.performItemClick(list.adapter.getView(i, null, list), i, i.toLong()) }
        // The wallet answers only with a toast, so the wait is for a toast. The other methods
        // switch screens, so the click runs once inside until; its condition is then true at once
        // and only the settle pass follows.
        if (method == "Use Wallet") toasted { pick() } else until { pick(); true }
    }

    private fun sitOut(seconds: Long) {
        // This advances the looper's clock by the given seconds and fires delayed tasks such as
        // countdowns, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        Backend.settle()
    }

    /** Types the number on the MTN or Airtel form, sends it and sits out the waiting page's countdown. */
    private fun request(activity: MainActivity, phone: String, button: Int) {
        activity.findViewById<EditText>(R.id.phoneNumber).setText(phone)
        click(activity, button) {
            // Each check advances the looper by 100 ms, so a page shown after a short delay still
            // appears; the wait ends once the complete button exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            activity.findViewById<View>(R.id.completeMtnPayment) != null
        }
        // The tests tap completeMtnPayment right after this, so 21 s of looper time must outlast
        // the waiting page.
        sitOut(21)
    }

    /** The card page outside the app ends by calling the bridge from the WebView's own thread. */
    private fun finishCardPage(activity: MainActivity, status: Boolean, message: String, shows: () -> Boolean) {
        val webView = activity.findViewById<WebView>(R.id.webView)
        // Checks that the app loaded the card page with a transaction_uuid that starts with MSK.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("https://payments.example/api/visa/visa.php?transaction_uuid=MSK"))
        // Gets the object the app registered under the JavaScript name VisaPay, which the page
        // calls.
        val bridge = shadowOf(webView).getJavascriptInterface("VisaPay") as VisaWebInterface
        // The call comes from a new thread that is joined at once, so the bridge has to hand its
        // work to the main thread; until then runs that work.
        thread { bridge.paymentFinished(status, message) }.join()
        until(shows)
    }

    @Test
    fun viewCartAndChangeQuantity() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        addToCart(email, "Lamp", 8000, 1)
        val activity = Backend.launch()
        open(activity, R.id.cart)
        val rows = rows(activity)
        // Row texts in order: name, ID line, unit price, then the minus button, the quantity and
        // the plus button of the quantity control.
        assertEquals(listOf("Kettle", "ID: Kettle", "UGX 15,000", "-", "2", "+"), Backend.texts(rows[0]))
        // The total is the sum of cost times quantity: 15,000 x 2 + 8,000 x 1 = 38,000.
        assertEquals("UGX 38,000", text(activity, R.id.totalprice))

        // Child 2 of itemQuantity is the plus button; the Kettle goes to 3, so the total rises by
        // 15,000 to 53,000.
        toasted { rows[0].findViewById<ViewGroup>(R.id.itemQuantity).getChildAt(2).performClick() }
        assertEquals("Quantity updated", ShadowToast.getTextOfLatestToast())
        assertEquals("UGX 53,000", text(activity, R.id.totalprice))

        // Child 0 is the minus button; the Lamp at 1 would drop to 0, which is refused with a
        // toast and leaves both the quantity and the total unchanged.
        toasted { rows[1].findViewById<ViewGroup>(R.id.itemQuantity).getChildAt(0).performClick() }
        assertEquals("Invalid quantity: 0.0", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("-", "1", "+"), Backend.texts(rows[1].findViewById<View>(R.id.itemQuantity)))
        assertEquals("UGX 53,000", text(activity, R.id.totalprice))

        // a locale that groups digits with dots
        Locale.setDefault(Locale.GERMANY)
        // Going to the wishlist and back rebuilds the cart screen, so amounts are formatted again
        // in the new default locale.
        open(activity, R.id.wishlist)
        open(activity, R.id.cart)
        assertEquals("UGX 53.000", text(activity, R.id.totalprice))
        // The Kettle goes to 4, adding another 15,000: 53,000 + 15,000 = 68,000, still grouped
        // with dots.
        toasted { rows(activity)[0].findViewById<ViewGroup>(R.id.itemQuantity).getChildAt(2).performClick() }
        assertEquals("UGX 68.000", text(activity, R.id.totalprice))
    }

    @Test
    fun removeFromCartOrWishlist() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        addToCart(email, "Lamp", 8000, 1)
        // Adds the wishlist entry on the server directly; this call names its provider field
        // itemProvider, not provider.
        Backend.post("cart/addWishlist", "userId" to email, "itemId" to "Radio", "itemName" to "Radio",
            "itemImage" to Backend.server.image("Radio.png"), "itemProvider" to "amazonus", "token" to token())
        val activity = Backend.launch()
        open(activity, R.id.cart)
        // The badge counts cart lines, not quantities: Kettle x2 and Lamp x1 show 2.
        assertEquals(listOf("2"), badge(activity, R.id.cart))

        rows(activity)[0].findViewById<View>(R.id.delete_button).performClick()
        assertTrue(Backend.texts(dialog()).contains("Remove item from cart"))
        // In this dialog the negative button is the one that confirms the removal.
        toasted { dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick() }
        assertEquals("Item removed from cart", ShadowToast.getTextOfLatestToast())
        assertEquals("UGX 8,000", text(activity, R.id.totalprice))
        // Only the Lamp row remains, and the total equals its 8,000.
        assertEquals(listOf("Lamp"), rows(activity).map { Backend.texts(it)[0] })
        assertEquals(listOf("1"), badge(activity, R.id.cart))

        open(activity, R.id.wishlist)
        rows(activity)[0].findViewById<View>(R.id.delete_button).performClick()
        toasted { dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick() }
        assertEquals("Item removed from wishlist", ShadowToast.getTextOfLatestToast())
        // With its only item gone, the wishlist shows the empty view, and the wishlist badge drops
        // to 0.
        assertTrue(activity.findViewById<View>(R.id.emptyCartView).isShown)
        assertEquals(listOf("0"), badge(activity, R.id.wish))
    }

    @Test
    fun viewWishlistAndOpenItem() {
        val email = Backend.signIn()
        Backend.post("cart/addWishlist", "userId" to email, "itemId" to "B0RADIO", "itemName" to "Radio",
            "itemImage" to Backend.server.image("Radio.png"), "itemProvider" to "amazonuk", "token" to token())
        val activity = Backend.launch()
        open(activity, R.id.wishlist)
        assertEquals("Wishlist", title(activity))
        val row = rows(activity).single()
        assertEquals(listOf("Radio", "ID: B0RADIO"), Backend.texts(row))

        row.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityDetails::class.java.name, intent.component!!.className)
        assertEquals("B0RADIO", intent.getStringExtra("itemId"))
        // Provider amazonuk is passed on as domain uk; the itemId extra is the wishlist item's id,
        // not its name.
        assertEquals("uk", intent.getStringExtra("domain"))
        assertTrue(intent.getBooleanExtra("fromWishlist", false))
    }

    @Test
    fun checkOut() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        val activity = Backend.launch()
        open(activity, R.id.cart)
        click(activity, R.id.checkout) { dialogShows("Select Payment Method") }
        assertTrue(Backend.texts(dialog()).contains("Select Payment Method"))
        val list = dialog().listView
        // The four choices appear in this order, and checkout() picks among them by these labels.
        assertEquals(listOf("Mtn Mobile Money", "Airtel Money", "Use Visa card", "Use Wallet"), (0 until list.adapter.count).map { list.adapter.getItem(it) })
    }

    @Test
    fun payWithMtn() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        val activity = Backend.launch()
        open(activity, R.id.cart)
        checkout(activity, "Mtn Mobile Money")
        // The fee for 30,000 is 1,600 (the bracket from 15,001 to 30,000 in mobileMoneyFees), so
        // the minimum balance asked for is 30,000 + 1,600 = 31,600.
        assertEquals("MTN transaction fees : UGX 1,600\nso please make sure that you have atleast UGX 31,600 on your mobile money account before initiating any transaction.",
            text(activity, R.id.warningPrice))

        // 0871234567 passes the form's own checks, and the waiting page shows the repay button;
        // the refusal comes only at completion, as a dialog that names the number.
        request(activity, "0871234567", R.id.makeMtnPayment)
        assertEquals("Amount : UGX 30,000", text(activity, R.id.amount))
        assertTrue(activity.findViewById<View>(R.id.repay).isShown)
        click(activity, R.id.completeMtnPayment) { dialogShows("Payment declined: 0871234567 is not an MTN mobile money number") }
        assertTrue(dialogShows("Payment declined: 0871234567 is not an MTN mobile money number"))

        // repay returns to the form for a second try.
        click(activity, R.id.repay)
        request(activity, "0771234567", R.id.makeMtnPayment)
        // With a number that is accepted, repay stays hidden.
        assertFalse(activity.findViewById<View>(R.id.repay).isShown)
        click(activity, R.id.completeMtnPayment) { placed(activity) }
        assertEquals("Order Placed", title(activity))
        // Paying empties the cart, so the badge reads 0.
        assertEquals(listOf("0"), cartBadgeAfterDrawer(activity))
    }

    @Test
    fun payWithAirtel() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        val activity = Backend.launch()
        open(activity, R.id.cart)
        checkout(activity, "Airtel Money")
        assertEquals("Airtel transaction fees : UGX 1,600\nSo please ensure your account has atleast \nUGX 31,600 before initiation",
            text(activity, R.id.amountToPay))

        // On the Airtel form the send button has the id checkout.
        request(activity, "0551234567", R.id.checkout)
        assertTrue(activity.findViewById<View>(R.id.repay).isShown)
        // The decline names 256551234567, so the number's leading 0 was replaced by 256 before
        // sending.
        click(activity, R.id.completeMtnPayment) { dialogShows("Payment declined: 256551234567 is not an Airtel mobile money number") }
        assertTrue(dialogShows("Payment declined: 256551234567 is not an Airtel mobile money number"))

        click(activity, R.id.repay)
        // A number already written with +256 is accepted as well.
        request(activity, "+256701234567", R.id.checkout)
        click(activity, R.id.completeMtnPayment) { placed(activity) }
        assertEquals("Order Placed", title(activity))
        assertEquals(listOf("0"), cartBadgeAfterDrawer(activity))
    }

    @Test
    fun payWithVisa() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        val activity = Backend.launch()
        open(activity, R.id.cart)
        checkout(activity, "Use Visa card")
        assertEquals("VISA Payment", title(activity))
        finishCardPage(activity, false, "Card declined") { dialogShows("Card declined") }
        assertTrue(dialogShows("Card declined"))

        checkout(activity, "Use Visa card")
        finishCardPage(activity, true, "Payment successful") { placed(activity) }
        assertEquals("Order Placed", title(activity))
        assertEquals(listOf("0"), cartBadgeAfterDrawer(activity))
    }

    @Test
    fun payFromWallet() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        val activity = Backend.launch()
        open(activity, R.id.cart)
        checkout(activity, "Use Wallet")
        // With an empty wallet, the app stays on the Cart screen and only shows a toast.
        assertEquals("Insufficient wallet balance", ShadowToast.getTextOfLatestToast())
        assertEquals("Cart", title(activity))

        // Credits the wallet through an MTN top-up; the answer carries the transaction id under
        // results.tId.
        val topUp = Backend.post("payments/mtnWalletCredit", "userId" to email, "amount" to "50000", "phone" to "0771234567", "token" to token())
        val tId = JsonParser.parseString(topUp).asJsonObject["results"].asJsonObject["tId"].asString
        // Asks for the status of that transaction; after this, the wallet payment of 30,000 goes
        // through.
        Backend.post("payments/basicMtnStatus/$tId", "token" to token())
        checkout(activity, "Use Wallet")
        assertEquals("Payment successful", ShadowToast.getTextOfLatestToast())
        assertEquals("Order Placed", title(activity))
        assertEquals(listOf("0"), cartBadgeAfterDrawer(activity))
    }

    @Test
    fun resumePendingPayment() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        var activity = Backend.launch()
        open(activity, R.id.cart)
        checkout(activity, "Mtn Mobile Money")
        // The MTN request is sent but not completed; launching again leaves it pending.
        request(activity, "0771234567", R.id.makeMtnPayment)

        activity = Backend.launch()
        // On a fresh launch, the home container offers to resume the unfinished payment.
        assertTrue(Backend.texts(activity.findViewById<View>(R.id.container)).contains("You have a payment that was not completed."))
        // continuePay goes back to the waiting page, whose countdown must be sat out again.
        click(activity, R.id.continuePay)
        sitOut(21)
        click(activity, R.id.completeMtnPayment) { placed(activity) }
        assertEquals("Order Placed", title(activity))
        activity = Backend.launch()
        // Once the payment is completed, the prompt no longer appears on launch.
        assertFalse(Backend.texts(activity.findViewById<View>(R.id.container)).contains("You have a payment that was not completed."))

        addToCart(email, "Lamp", 8000, 1)
        open(activity, R.id.cart)
        checkout(activity, "Airtel Money")
        request(activity, "0751234567", R.id.checkout)
        activity = Backend.launch()
        assertTrue(Backend.texts(activity.findViewById<View>(R.id.container)).contains("You have a payment that was not completed."))
        // cancelPay drops the pending payment and shows the home slider.
        click(activity, R.id.cancelPay) { activity.findViewById<View>(R.id.slider)?.isShown == true }
        assertTrue(activity.findViewById<View>(R.id.slider).isShown)
        activity = Backend.launch()
        assertFalse(Backend.texts(activity.findViewById<View>(R.id.container)).contains("You have a payment that was not completed."))
    }

    @Test
    fun phoneNumberChecks() {
        val email = Backend.signIn()
        addToCart(email, "Kettle", 15000, 2)
        val activity = Backend.launch()
        open(activity, R.id.cart)
        checkout(activity, "Mtn Mobile Money")
        // The empty and the 9-digit numbers fail the length check; 0751234567 has the right length
        // but is refused as not MTN, while the Airtel form accepts it in resumePendingPayment.
        for ((phone, toast) in listOf("" to "Please check your phone number", "077123456" to "Please check your phone number",
                "0751234567" to "Number must be an MTN Number")) {
            activity.findViewById<EditText>(R.id.phoneNumber).setText(phone)
            activity.findViewById<View>(R.id.makeMtnPayment).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // Back closes the MTN form, so the cart's checkout can open the dialog again.
        activity.onBackPressed()
        Backend.settle()
        checkout(activity, "Airtel Money")
        // Airtel's message also mentions a transaction ID; 0771234567, which the MTN form accepts,
        // is refused here.
        for ((phone, toast) in listOf("07512345" to "Please check your phone number or Transaction ID",
                "0771234567" to "Number must be an Airtel Number")) {
            activity.findViewById<EditText>(R.id.phoneNumber).setText(phone)
            activity.findViewById<View>(R.id.checkout).performClick()
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun mobileMoneyFees() {
        // Amount and expected fee at each bracket's edges: a fee holds up to and including its
        // upper amount, and one unit more moves to the next fee, for example 2500 gives 190 and
        // 2501 gives 330.
        val fees = listOf(2500 to 190, 2501 to 330, 5000 to 330, 5001 to 1000, 15000 to 1000, 15001 to 1600, 30000 to 1600,
            30001 to 2000, 45000 to 2000, 45001 to 2650, 60000 to 2650, 60001 to 3500, 125000 to 3500, 125001 to 3950,
            250000 to 3950, 250001 to 5050, 500000 to 5050, 500001 to 10700, 1000000 to 10700, 1000001 to 20500,
            2000000 to 20500, 2000001 to 40000)
        val view = TextView(RuntimeEnvironment.getApplication())
        val core = MasikiniApplicationCore(RuntimeEnvironment.getApplication())
        // Groups digits the way the app's texts do, so 1600 becomes 1,600.
        val format = java.text.DecimalFormat("#,###,###")
        for ((amount, fee) in fees) {
            // fillInMtnRate writes the amount plus the fee into slot 0 of this array, for example
            // 30000 + 1600 = 31600.
            val total = IntArray(1)
            PaymentUtils().fillInMtnRate(amount.toString(), view, total)
            assertEquals(amount + fee, total[0])
            assertTrue(view.text.startsWith("MTN transaction fees : UGX ${format.format(fee)}\n"))
            // The Airtel text uses the same fee table as MTN, with the total on its own line.
            PaymentUtils().fillInRate(amount.toString(), view, core)
            assertEquals("Airtel transaction fees : UGX ${format.format(fee)}\nSo please ensure your account has atleast \nUGX ${format.format(amount + fee)} before initiation",
                view.text.toString())
        }
    }
}
