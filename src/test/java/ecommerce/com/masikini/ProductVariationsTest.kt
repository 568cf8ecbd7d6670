/*
 * Robolectric tests that choose product variations on ActivityDetails. They cover the Amazon
 * variation list, the eBay spinners in ebay_recycler, the China and Taobao spinners in
 * spinner_view, and the quantity spinner, plus a Parcel round trip of the Amazon variation model
 * classes. Selections go through ProductScreens.pick, which relies on the RealSpinners rule to
 * report them at layout as on a device. Each case sets a combination and checks the price, stock,
 * quantity or total shown, the toast a refused action gives, or the cart row the server stores;
 * expected amounts come from costs on Backend.server.
 */
package ecommerce.com.masikini

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.JsonParser
import ecommerce.com.masikini.ProductScreens.click
import ecommerce.com.masikini.ProductScreens.open
import ecommerce.com.masikini.ProductScreens.pick
import ecommerce.com.masikini.ProductScreens.text
import ecommerce.com.masikini.ProductScreens.ugx
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.retrofit.models.amazon.ItemAttributes
import ecommerce.com.masikini.retrofit.models.amazon.LargeImage
import ecommerce.com.masikini.retrofit.models.amazon.MediumImage
import ecommerce.com.masikini.retrofit.models.amazon.SmallImage
import ecommerce.com.masikini.retrofit.models.amazon.SwatchImage
import ecommerce.com.masikini.retrofit.models.amazon.ThumbnailImage
import ecommerce.com.masikini.retrofit.models.amazon.TinyImage
import ecommerce.com.masikini.retrofit.models.amazon.Variation
import ecommerce.com.masikini.retrofit.models.amazon.VariationAttribute
import ecommerce.com.masikini.retrofit.models.amazon.VariationAttributes
import ecommerce.com.masikini.server.costs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProductVariationsTest {

    /**
     * pick depends on this rule: without it a selection would reach the listener at once, with no
     * view.
     */
    @get:Rule val spinners = ProductScreens.RealSpinners()

    /** The eBay variation spinners (one a variation name) of the details screen. */
    private fun ebaySpinners(activity: ActivityDetails): List<Spinner> {
        val recycler = activity.findViewById<RecyclerView>(R.id.ebay_recycler)
        // One spinner per laid-out recycler row, in row order; the tests destructure them as
        // colour, then size.
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById(R.id.var_spinner) }
    }

    /** The spinners VariationFragmet builds, one a variation, in order. */
    private fun chinaSpinners(activity: ActivityDetails): List<Spinner> {
        val layout = activity.findViewById<LinearLayout>(R.id.spinner_view)
        // filterIsInstance drops any child of spinner_view that is not a Spinner, such as labels,
        // keeping the order.
        return (0 until layout.childCount).map { layout.getChildAt(it) }.filterIsInstance<Spinner>()
    }

    /** What the details screen shows for a chosen eBay combination: price, shipping and total. */
    private fun shown(activity: ActivityDetails) = listOf(R.id.price, R.id.shipping, R.id.original_price).map { text(activity, it) }

    /**
     * The order, initialCost then shipping then finalCost, matches price, shipping and
     * original_price in shown, so the two lists compare directly.
     */
    private fun ebayCosts(price: Double): List<String> {
        val costs = Backend.server.costs("ebayus", price)
        return listOf(ugx(costs["initialCost"]), ugx(costs["shipping"]), ugx(costs["finalCost"]))
    }

    @Test
    fun amazonVariation() {
        val activity = open("B07AMZ0001", "amazon", "us")
        assertEquals("Color/Size", text(activity, R.id.select_variations))
        click(activity.findViewById(R.id.variations_lay))
        val list = activity.findViewById<RecyclerView>(R.id.recycler)
        // childCount counts laid-out rows; three are expected after tapping variations_lay.
        assertEquals(3, list.childCount)
        assertTrue(Backend.texts(list.getChildAt(2)).containsAll(listOf("White", "10")))
        // Choosing a row reloads the details, so the click waits for the buttons to show again;
        // the title and the total at 125.0 then belong to that variation.
        click(list.getChildAt(2)) { ProductScreens.loaded(activity) }
        assertEquals("Nike Air Zoom Pegasus 36 Running Shoe, White, Size 10", text(activity, R.id.title))
        assertEquals(ugx(Backend.server.costs("amazon", 125.0)["finalCost"]), text(activity, R.id.original_price))
    }

    @Test
    fun amazonVariationRows() {
        // a row that showed a variation with two attributes, bound again to one with one, shows only that one
        val products = Backend.server.catalogue.getAsJsonArray("products")
        // The red variant shares family B07AMZ0000 but has only one attribute, Color, with a stock
        // of 3.
        val red = JsonParser.parseString("""{"store": "amazon", "id": "B07AMZ0009", "title": "Nike Air Zoom Pegasus 36 Running Shoe, Red",
            "price": 118.0, "stock": 3, "family": "B07AMZ0000", "attributes": {"Color": "Red"}, "images": ["amz-0003.jpg"]}""")
        products.add(red)
        try {
            val activity = open("B07AMZ0001", "amazon", "us")
            click(activity.findViewById(R.id.variations_lay))
            val list = activity.findViewById<RecyclerView>(R.id.recycler)
            // Row 0 first shows a variation with two attributes.
            val row = list.findViewHolderForAdapterPosition(0)!!
            // With the red variant added the adapter holds four entries, so position 3 is it; the
            // row from position 0 is rebound to it.
            list.adapter!!.bindViewHolder(row, 3)
            // Exactly four texts are expected, so a second attribute left over from the earlier
            // binding fails the test.
            assertEquals(listOf("Color", "Red", "3 in stock", ugx(Backend.server.costs("amazon", 118.0)["price_"])), Backend.texts(row.itemView))
        } finally {
            products.remove(red)
        }
    }

    @Test
    fun amazonVariationParcels() {
        // the parts of an Amazon variation put in a Bundle are read back through their CREATOR
        for (type in listOf(Variation::class.java, VariationAttributes::class.java, VariationAttribute::class.java,
                ItemAttributes::class.java, LargeImage::class.java, MediumImage::class.java, SmallImage::class.java,
                SwatchImage::class.java, ThumbnailImage::class.java, TinyImage::class.java)) {
            val parcel = Parcel.obtain()
            // Gson builds each type from "{}" with its fields unset; writeParcelable writes the
            // class name and then its contents.
            parcel.writeParcelable(Gson().fromJson("{}", type), 0)
            // Rewinds to the start, or reading would begin past the written data.
            parcel.setDataPosition(0)
            // Reading back must give the same class, which it does only if that class's CREATOR
            // builds it.
            assertEquals(type, parcel.readParcelable<Parcelable>(type.classLoader)!!.javaClass)
            parcel.recycle()
        }
    }

    @Test
    fun ebayVariation() {
        Backend.signIn()
        val activity = open("293001000014", "ebayus")
        val (color, size) = ebaySpinners(activity)
        // Colour position 2 and size position 2 are Navy Blue and L, as the cart row below
        // expects, priced at 29.99.
        pick(color, 2)
        pick(size, 2)
        assertEquals(ebayCosts(29.99), shown(activity))

        click(activity.findViewById(R.id.add_to_cart)) { ProductScreens.cart(activity).isNotEmpty() }
        val row = ProductScreens.cart(activity).last()
        // The stored itemCost is the whole finalCost for 29.99, read as a Long.
        assertEquals(Backend.server.costs("ebayus", 29.99)["finalCost"], row["itemCost"].asLong)
        // Both pairs must appear in the variations string; their order is not checked.
        assertTrue(row["variations"].asString.let { it.contains("Color=Navy Blue") && it.contains("Size=L") })
    }

    @Test
    fun ebayCombinationMatching() {
        Backend.signIn()
        val activity = open("293001000014", "ebayus")
        val (color, size) = ebaySpinners(activity)
        val addToCart = activity.findViewById<View>(R.id.add_to_cart)

        // Black / XL is in stock: its price, and as many quantities as it has
        pick(color, 1)
        // Size position 3 is XL; with colour position 1, Black, the price is 32.99.
        pick(size, 3)
        assertEquals(ebayCosts(32.99), shown(activity))
        // The quantity spinner offers two entries for this combination.
        assertEquals(2, activity.findViewById<Spinner>(R.id.spinner).adapter.count)

        // Red / XL is out of stock: neither added nor bought
        pick(color, 3)
        // With Red / XL the total field shows the text instead of an amount.
        assertEquals("Item Unavailable", text(activity, R.id.original_price))
        click(addToCart)
        assertEquals("Item Unavailable", ShadowToast.getTextOfLatestToast())
        // Buy now is refused with the same toast as add to cart.
        click(activity.findViewById(R.id.buy_now))
        assertEquals("Item Unavailable", ShadowToast.getTextOfLatestToast())

        // Black / L is in stock, Red / L does not exist
        pick(color, 1)
        pick(size, 2)
        assertEquals(ebayCosts(29.99), shown(activity))
        // Red / L has no entry at all, which gives a different toast from the out-of-stock case.
        pick(color, 3)
        click(addToCart)
        assertEquals("Please select variations", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun chinaVariation() {
        Backend.signIn()
        // tmall is opened with no domain.
        val activity = open("612000000001", "tmall")
        assertEquals("China", text(activity, R.id.source))
        click(activity.findViewById(R.id.variations_lay))
        val (colour, storage) = chinaSpinners(activity)
        // Counts live threads named Picasso-Dispatcher, one per Picasso instance running.
        val loaders = { Thread.getAllStackTraces().keys.count { it.name == "Picasso-Dispatcher" } }
        val before = loaders()
        pick(colour, 1)
        pick(storage, 2)
        // Picking variations must not start another image loader.
        assertEquals("one image loader for the screen", before, loaders())
        val cost = Backend.server.costs("tmall", 5488.0)["finalCost"]
        // qty shows the combination's stock, 6; the total equals one unit's cost at 5488.0.
        assertEquals(listOf(ugx(cost), "6", ugx(cost)), listOf(R.id.price, R.id.qty, R.id.total).map { text(activity, it) })

        // Proceed is expected to show the payment method chooser.
        click(activity.findViewById(R.id.proceed)) { ShadowDialog.getLatestDialog() is AlertDialog }
        assertTrue(Backend.texts(ShadowDialog.getLatestDialog() as AlertDialog).contains("Select Payment Method"))
    }

    @Test
    fun taobaoCombinationMatching() {
        Backend.signIn()
        val activity = open("589000000001", "taobao")
        // Here the variation spinners are reached through add_to_cart, not variations_lay.
        click(activity.findViewById(R.id.add_to_cart))
        val (colour, size) = chinaSpinners(activity)
        val proceed = activity.findViewById<View>(R.id.proceed)
        val unavailable = "Item unavailable. Please try different item options"

        // Red / L does not exist, nor does any combination with one variation unchosen
        pick(colour, 2)
        // Colour position 2, Red, with no size chosen yet, already shows the unavailable text in
        // price.
        assertEquals(unavailable, text(activity, R.id.price))
        pick(size, 3)
        // With size position 3, L, qty and total show "-", since the combination does not exist.
        assertEquals(listOf(unavailable, "-", "-"), listOf(R.id.price, R.id.qty, R.id.total).map { text(activity, it) })

        // Blue / L has no stock
        pick(colour, 3)
        // Colour position 3, Blue, with L exists, but its stock is 0.
        assertEquals("0", text(activity, R.id.qty))
        click(proceed)
        assertEquals(unavailable, ShadowToast.getTextOfLatestToast())

        // Black / S: its price and stock, and Proceed adds that combination to the cart
        pick(colour, 1)
        pick(size, 1)
        val cost = Backend.server.costs("taobao", 89.0)["finalCost"]
        // Black / S is priced at 89.0 with a stock of 20; the total is one unit.
        assertEquals(listOf(ugx(cost), "20", ugx(cost)), listOf(R.id.price, R.id.qty, R.id.total).map { text(activity, it) })
        click(proceed) { ProductScreens.cart(activity).isNotEmpty() }
        val row = ProductScreens.cart(activity).last()
        assertEquals("589000000001", row["itemId"].asString)
        assertTrue(row["variations"].asString.let { it.contains("Colour=Black") && it.contains("Size=S") })
    }

    @Test
    fun quantityAndTotal() {
        Backend.signIn()
        // details: the total is quantity x cost, and that quantity goes to the cart
        val activity = open("B07AMZ0007", "amazon", "us")
        // The finalCost for 25.99 is unwrapped once so it can be multiplied below.
        val cost = Backend.server.costs("amazon", 25.99)["finalCost"]!!
        // Position 2 means quantity 3, so the total must be 3 × cost.
        pick(activity.findViewById(R.id.spinner), 2)
        assertEquals(ugx(3 * cost), text(activity, R.id.original_price))
        click(activity.findViewById(R.id.add_to_cart)) { ProductScreens.cart(activity).isNotEmpty() }
        val row = ProductScreens.cart(activity).last()
        // The cart row keeps the unit cost and the chosen quantity apart: cost and 3.
        assertEquals(listOf(cost, 3L), listOf(row["itemCost"].asLong, row["itemQuantity"].asLong))

        // variations: the quantity choices run to the stock, and the total follows the choice
        val china = open("589000000001", "taobao")
        click(china.findViewById(R.id.variations_lay))
        val (colour, size) = chinaSpinners(china)
        // Colour position 3 with size position 2 is a combination with a stock of 5.
        pick(colour, 3)
        pick(size, 2)
        val quantity = china.findViewById<Spinner>(R.id.spinner)
        assertEquals(5, quantity.adapter.count)
        // The spinner and its adapter must both report five entries.
        assertEquals(5, quantity.count)
        // Position 4 is expected to mean quantity 4, so the total is 4 × the cost at 92.0.
        pick(quantity, 4)
        assertEquals(ugx(4 * Backend.server.costs("taobao", 92.0)["finalCost"]!!), text(china, R.id.total))
    }
}
