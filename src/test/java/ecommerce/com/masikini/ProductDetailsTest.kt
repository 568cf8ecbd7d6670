/*
 * Robolectric tests that drive the product details screen, ActivityDetails, through the
 * ProductScreens helpers. Each test opens the screen from intent extras or from a view link and
 * waits for the details to load. It then taps views and checks the text shown, the next started
 * activity, toasts, dialogs or the server's cart rows. ProductScreens.open builds the intent for
 * start, which registers Picasso's provider, sets up the activity and polls through await; await
 * alternates Backend.settle with a 100 ms looper frame until a condition holds or 10 seconds pass.
 * Expected amounts come from costs on Backend.server and are formatted by ugx, so an assertion
 * holds only when the screen shows exactly those amounts.
 */
package ecommerce.com.masikini

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.picasso.PicassoProvider
import ecommerce.com.masikini.ProductScreens.click
import ecommerce.com.masikini.ProductScreens.open
import ecommerce.com.masikini.ProductScreens.text
import ecommerce.com.masikini.ProductScreens.ugx
import ecommerce.com.masikini.payment.MobileMoney
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.productdetails.ImagePager
import ecommerce.com.masikini.server.costs
import ecommerce.com.masikini.user.LoginSignup
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.text.NumberFormat
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductDetailsTest {

    /**
     * Annotated on the getter so JUnit finds the rule; it sets the spinner property before each
     * test in this class and clears it after.
     */
    @get:Rule val spinners = ProductScreens.RealSpinners()

    @Test
    fun productDetails() {
        // Returns only after button_layout shows, or after the 10 second limit, since await never
        // throws.
        val activity = open("B07AMZ0001", "amazon", "us")
        // Cost map for amazon at a price of 120.0; ugx throws if a key read from it is missing,
        // because it unwraps the amount with !!.
        val costs = Backend.server.costs("amazon", 120.0)
        // The six texts are compared as one list, so a mismatch shows every field in a single
        // failure; original_price is expected to hold finalCost, not the item price.
        assertEquals(listOf("Nike Air Zoom Pegasus 36 Running Shoe, Black, Size 9", ugx(costs["price_"]), "USA",
            ugx(costs["shipping"]), "7 - 14 working days", ugx(costs["finalCost"])),
            listOf(R.id.title, R.id.price, R.id.source, R.id.shipping, R.id.shipping_period, R.id.original_price).map { text(activity, it) })
        // Only a phrase of the expanded description is checked, so wording around it can change
        // freely.
        assertTrue(text(activity, R.id.expandable_text).contains("Zoom Air cushioning"))

        // tapping a slide opens the full-screen slider with the product's images
        click(activity.findViewById<ViewGroup>(R.id.daimajia_slider_viewpager).getChildAt(0))
        // nextStartedActivity takes the intent off Robolectric's queue, so each started activity
        // can be read only once.
        val slider = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePager.Slider::class.java.name, slider.component!!.className)
        // The catalogue entry for B07AMZ0001 is expected to carry exactly two images.
        assertEquals(2, slider.getStringArrayListExtra("images")!!.size)

        // a price of 0 shows the contact block
        val camera = open("B07AMZ0006", "amazon", "us")
        // ugx(0) would give "UGX 0", which is the price the screen must show here.
        assertEquals("UGX 0", text(camera, R.id.price))
        assertTrue(camera.findViewById<View>(R.id.contact_support).isShown)

        // recently viewed keeps the last 10, newest first; tapping one opens it again
        for (id in listOf("B07UKA0001", "B07UKA0002", "B07UKA0003", "B07UKA0004")) open(id, "amazonuk", "uk")
        // "B07AMZ000$n" gives B07AMZ0002 to B07AMZ0008. Together with the four UK items and the
        // earlier opens, more than 10 products have been viewed, so the list must drop the oldest;
        // B07AMZ0008 is opened last.
        for (n in 2..8) open("B07AMZ000$n", "amazon", "us")
        val home = Backend.launch()
        // One frame lets the RecyclerView lay out its rows, so getChildAt(0) is not null.
        ProductScreens.frame()
        val recents = home.findViewById<RecyclerView>(R.id.recents)
        assertEquals(10, recents.adapter!!.itemCount)
        recents.getChildAt(0).performClick()
        // Row 0 is the newest, so tapping it starts the details of the product opened last.
        assertEquals("B07AMZ0008", shadowOf(home).nextStartedActivity.getStringExtra("itemId"))
    }

    @Test
    fun chinaProductWithoutImages() {
        // The shared catalogue is changed in place; the finally block removes the card so later
        // tests never see it.
        val products = Backend.server.catalogue.getAsJsonArray("products")
        // The empty images array is the case under test: the screen must still load without a
        // slide.
        val card = JsonParser.parseString("""{"store": "tmall", "id": "612000000099", "title": "Tmall Gift Card", "price": 100.0,
            "images": [], "description": ["Printed gift card"]}""")
        products.add(card)
        try {
            val activity = open("612000000099", "tmall")
            assertEquals("Tmall Gift Card", text(activity, R.id.title))
            // The total shown is checked against the tmall costs at a price of 100.0.
            assertEquals(ugx(Backend.server.costs("tmall", 100.0)["finalCost"]), text(activity, R.id.original_price))
            // await does not fail on timeout, so this assertion is what proves the details loaded.
            assertTrue(activity.findViewById<View>(R.id.button_layout).isShown)
        } finally {
            products.remove(card)
        }
    }

    @Test
    fun addToCart() {
        // Before Backend.signIn is called in this test, tapping add_to_cart must start LoginSignup
        // instead of adding.
        val guest = open("B07AMZ0004", "amazon", "us")
        click(guest.findViewById(R.id.add_to_cart))
        assertEquals(LoginSignup::class.java.name, shadowOf(guest).nextStartedActivity.component!!.className)

        Backend.signIn()
        val activity = open("B07AMZ0004", "amazon", "us")
        // The count is captured before the tap; the click's condition then polls until it rises by
        // one.
        val count = Config.cartCount
        click(activity.findViewById(R.id.add_to_cart)) { Config.cartCount == count + 1 }
        assertTrue(Backend.texts(activity.findViewById<View>(R.id.cord)).contains("Go to cart"))
        assertEquals("${count + 1}", ProductScreens.badge(activity, R.id.cart))
        // The server's last cart row must be this product, not only the local counter.
        assertEquals("B07AMZ0004", ProductScreens.cart(activity).last()["itemId"].asString)

        // another product opened over it and closed with Back: add to cart still works here
        val over = Robolectric.buildActivity(ActivityDetails::class.java, Intent(activity.intent).putExtra("itemId", "B07AMZ0005")).setup()
        ProductScreens.await { ProductScreens.loaded(over.get()) }
        // Pausing, stopping and destroying it stands for Back; the first screen's add_to_cart must
        // still raise the count, to count + 2.
        over.pause().stop().destroy()
        click(activity.findViewById(R.id.add_to_cart)) { Config.cartCount == count + 2 }
        assertEquals("${count + 2}", ProductScreens.badge(activity, R.id.cart))
    }

    @Test
    fun addToWishlist() {
        Backend.signIn()
        val activity = open("B07UKA0002", "amazonuk", "uk")
        // The accent colour is read once and compared with the FAB tint, both after adding and
        // when opening from the wishlist.
        val accent = activity.resources.getColor(R.color.colorAccent)
        val count = Config.wishCount
        val fab = activity.findViewById<FloatingActionButton>(R.id.add_to_wishlist)
        click(fab) { Config.wishCount == count + 1 }
        assertEquals("Item added to wishlist", ShadowToast.getTextOfLatestToast())
        assertEquals(accent, fab.backgroundTintList!!.defaultColor)
        assertEquals("${count + 1}", ProductScreens.badge(activity, R.id.wish))

        // With fromWishlist = true the FAB must be tinted at once, and a tap gives the "already
        // added" toast instead of a second add.
        val fromWishlist = open("B07UKA0002", "amazonuk", "uk", fromWishlist = true)
        val tinted = fromWishlist.findViewById<FloatingActionButton>(R.id.add_to_wishlist)
        assertEquals(accent, tinted.backgroundTintList!!.defaultColor)
        click(tinted)
        assertEquals("Item already added to wishlist", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun buyNow() {
        Backend.signIn()
        val activity = open("B07AMZ0005", "amazon", "us")
        // Position 1 of the quantity spinner means quantity 2, which is why the amount below is 2
        // × finalCost.
        ProductScreens.pick(activity.findViewById(R.id.spinner), 1)
        // The condition waits until the latest dialog is an AlertDialog, the payment method
        // chooser.
        click(activity.findViewById(R.id.buy_now)) { ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(Backend.texts(dialog).contains("Select Payment Method"))

        // the payment screen gets quantity x cost and the order's transaction id
        dialog.listView.performItemClick(null, 0, 0)
        // Backend.settle runs before the container is read, so the MobileMoney fragment the item
        // click leads to is in place.
        Backend.settle()
        val payment = activity.supportFragmentManager.findFragmentById(R.id.container) as MobileMoney
        // The amount argument is the Long product written as plain digits, e.g. 2 × finalCost with
        // no "UGX" or grouping.
        assertEquals("${2 * Backend.server.costs("amazon", 79.95)["finalCost"]!!}", payment.arguments!!.getString("amount"))
        // The transaction id must be "MSK" followed by one or more digits.
        assertTrue(payment.arguments!!.getString("mskId")!!.matches(Regex("MSK\\d+")))
    }

    @Test
    fun shareProduct() {
        // opened from a shared link, the product is shared again with the same link
        val link = "https://marketly.example/details.php?p=B07UKA0001&provider=amUk&domain=uk"
        // Started from an ACTION_VIEW link instead of extras; the link's query gives the product,
        // provider and domain, and the source must read "UK".
        val activity = ProductScreens.start(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        assertEquals("UK", text(activity, R.id.source))
        click(activity.findViewById(R.id.share))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text starts with the title, a space, the very same link and another space.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Bose QuietComfort 35 II Wireless Bluetooth Headphones $link "))

        // with no details (no such product) share does nothing
        val missing = open("B07AMZ0999", "amazon", "us") { true }
        click(missing.findViewById(R.id.share))
        // Null means share started nothing.
        assertNull(shadowOf(missing).nextStartedActivity)
    }

    @Test
    fun contactAboutProduct() {
        // signIn's result is the email, which the contact URL must carry.
        val email = Backend.signIn()
        val activity = open("B07AMZ0006", "amazon", "us")
        click(activity.findViewById(R.id.contact_button))
        assertEquals("Contact Us", activity.supportActionBar!!.title)
        // The WebView shadow records the last URL loaded; its path and query are checked below.
        val url = Uri.parse(shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        assertEquals("/contact.php", url.path)
        assertEquals(email, url.getQueryParameter("email"))
        assertTrue(url.getQueryParameter("body")!!.contains("Product ID: B07AMZ0006"))
    }
}

/** Opens ActivityDetails as the app's screens do (with its extras, or from a link) and reads what it shows. */
object ProductScreens {
    /**
     * Spinners select as on a device: a selection is reported at the next layout, with the selected
     * view (Robolectric's own switch; without it setSelection calls the listener at once with none).
     */
    class RealSpinners : ExternalResource() {
        /**
         * Set in before so it holds for the whole test; cleared in after so it does not leak into
         * classes run later in the same JVM.
         */
        override fun before() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }
        override fun after() { System.clearProperty("robolectric.useRealSpinnerSelection") }
    }

    /**
     * Extras are itemId, provider, domain and fromWishlist; domain defaults to "" for stores
     * opened without one, such as tmall, taobao and ebayus.
     */
    fun open(itemId: String, provider: String, domain: String = "", fromWishlist: Boolean = false,
             until: (ActivityDetails) -> Boolean = ::loaded): ActivityDetails =
        start(Intent(RuntimeEnvironment.getApplication(), ActivityDetails::class.java).putExtra("itemId", itemId)
            .putExtra("provider", provider).putExtra("domain", domain).putExtra("fromWishlist", fromWishlist), until)

    fun start(intent: Intent, until: (ActivityDetails) -> Boolean = ::loaded): ActivityDetails {
        // The bare expression is evaluated only for whatever its first access sets up, before the
        // activity is built.
        Backend.server
        // Registers Picasso's content provider, so Picasso has a context when the screen loads
        // images.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // setup runs create, start, resume and makes the window visible before the wait.
        val activity = Robolectric.buildActivity(ActivityDetails::class.java, intent).setup().get()
        // A timeout is silent; the caller's assertions are what fail.
        await { until(activity) }
        return activity
    }

    /** The details have come: their buttons show. */
    fun loaded(activity: ActivityDetails) = activity.findViewById<View>(R.id.button_layout)?.isShown == true

    /** Lets the app take the server's answers and lay out until what the test waits for shows (at most 10 s). */
    fun await(shown: () -> Boolean) {
        // The deadline is wall-clock time, 10000 ms from now.
        val end = System.currentTimeMillis() + 10000
        // do-while gives at least one settle and frame, even when the condition already holds,
        // e.g. click's default { true }.
        do {
            Backend.settle()
            frame()
        } while (!shown() && System.currentTimeMillis() < end)
    }

    /** Lets the looper draw a frame, so that lists and spinners are laid out and report selections. */
    fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun click(view: View, until: () -> Boolean = { true }) {
        view.performClick()
        await(until)
    }

    fun pick(spinner: Spinner, position: Int) {
        // With RealSpinners the selection is reported only at the next layout, so the first frame
        // delivers it. settle then handles any request its listener starts, and a second frame
        // lays out the result.
        spinner.setSelection(position)
        frame()
        Backend.settle()
        frame()
    }

    fun text(activity: ActivityDetails, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * Grouping follows the default locale, e.g. 1234567 becomes "UGX 1,234,567" in an English
     * locale; a null amount throws.
     */
    fun ugx(amount: Long?) = "UGX " + NumberFormat.getNumberInstance().format(amount!!)

    /**
     * The badge is the menu_badge TextView inside the toolbar menu item's action view.
     */
    fun badge(activity: ActivityDetails, item: Int): String =
        activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(item).actionView!!.findViewById<TextView>(R.id.menu_badge).text.toString()

    /** The signed-in user's cart rows on the server. */
    fun cart(activity: ActivityDetails): List<JsonObject> {
        // The username and token come from the app's stored preferences, so this works only after
        // signIn.
        val core = MasikiniApplicationCore(activity)
        val answer = Backend.post("cart/get/${core.getPref("username")}?token=${core.getPref("token")}")
        // Each element of the answer's results array becomes one JsonObject row.
        return JsonParser.parseString(answer).asJsonObject.getAsJsonArray("results").map { it.asJsonObject }
    }
}
