/*
 * Drives MainActivity under Robolectric across the home page, deals, categories, product search,
 * suggestions and pasted product links, then checks the search filter, sort and link rules. Each
 * user step is followed by settle, which alternates Backend.settle with 100 ms of main looper time
 * until the server has been quiet for 200 ms, so that chained requests have finished before any
 * assertion runs. Screens are read as view texts through Backend.texts, lists are read through
 * items, and opened products are read through the ActivityDetails intent, which details turns into
 * id, provider and domain.
 */
package ecommerce.com.masikini

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.CompletionInfo
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.adroitandroid.chipcloud.ChipCloud
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter
import com.daimajia.slider.library.Tricks.ViewPagerEx
import ecommerce.com.masikini.nav.categories.AllCategories
import ecommerce.com.masikini.nav.categories.SubCategories
import ecommerce.com.masikini.nav.deals.DealsList
import ecommerce.com.masikini.productdetails.ActivityDetails
import java.time.Duration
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

/**
 * Home page, deals, categories, product search, search suggestions and pasted product links, each
 * from MainActivity against the stand-in server; then the search filter/sort rules and the link rules.
 */
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {

    /**
     * Settles after launching, so that every call the home page makes has been answered.
     */
    private fun launch() = Backend.launch().also { settle() }

    /**
     * The fragment now in the container, used to check which screen a tap opened.
     */
    private fun screen(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)!!

    private fun open(activity: MainActivity, id: Int) {
        activity.navigationView!!.menu.performIdentifierAction(id, 0)
        settle()
    }

    /**
     * The search box is the toolbar's search action view; setQuery with submit set to true either
     * runs a search or opens a pasted link.
     */
    private fun searchView(activity: MainActivity) = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search).actionView as SearchView

    /**
     * Lets the server answer and the main looper run a frame, so that new views are laid out; again
     * while the server was busy, since a call the last task started may reach it only a little later.
     */
    private fun settle() {
        // The do-while runs at least once, so even a quiet server gets a looper frame; it repeats
        // until Backend.server.quietFor(200) holds.
        do {
            Backend.settle()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        } while (!Backend.server.quietFor(200))
    }

    /** The ActivityDetails start the last tap asked for, as [itemId, provider, domain]. */
    private fun details(activity: MainActivity): List<String?> {
        // Robolectric removes the intent it returns here, so each started activity is read only
        // once and the next call sees the next start.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityDetails::class.java.name, intent.component!!.className)
        return listOf(intent.getStringExtra("itemId"), intent.getStringExtra("provider"), intent.getStringExtra("domain"))
    }

    /** The texts of every item of a list, laid out at full length so that each has its view. */
    private fun items(list: RecyclerView): List<List<String>> {
        // The list is laid out 100000 px tall so that every adapter position gets a bound view
        // holder; the width stays as it is.
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.top + 100000)
        val texts = (0 until list.adapter!!.itemCount).map { Backend.texts(list.findViewHolderForAdapterPosition(it)!!.itemView) }
        // Asking for a new layout and running a looper frame brings the list back to its real size
        // after the tall pass.
        list.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        return texts
    }

    private fun tapItem(list: RecyclerView, position: Int) {
        // Scrolls first so that the row has a view holder; the looper frame then does the layout.
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        settle()
    }

    private fun tapCell(grid: AdapterView<*>, position: Int) {
        // The clicked view is the grid's child at that position, so the cell must already be laid
        // out.
        grid.performItemClick(grid.getChildAt(position), position, 0)
        settle()
    }

    /** Pulls the layout down by a finger's drag below the banners, as a user asks for a refresh. */
    private fun pull(layout: SwipeRefreshLayout) {
        // All events share one down time; moves of 60 px from y 260 to 1400 drag far enough for
        // the layout to start refreshing, as the assertion below checks.
        val start = SystemClock.uptimeMillis()
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 100f, 200f, 0))
        for (y in 260..1400 step 60) layout.dispatchTouchEvent(MotionEvent.obtain(start, start + y, MotionEvent.ACTION_MOVE, 100f, y.toFloat(), 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 1500, MotionEvent.ACTION_UP, 100f, 1400f, 0))
        assertTrue(layout.isRefreshing)
        // Robolectric moves the spinner but does not tell the spinner view that the move ended,
        // which is what calls the refresh listener.
        val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.single { it.javaClass.simpleName == "CircleImageView" }
        spinner.javaClass.getMethod("onAnimationEnd").also { it.isAccessible = true }.invoke(spinner)
        settle()
    }

    /**
     * Keeps only the heading texts of the deal rows, those ending in Deals or starting with
     * Trending, and drops titles and prices.
     */
    private fun dealTitles(activity: MainActivity) = Backend.texts(activity.findViewById<LinearLayout>(R.id.ukDeals))
        .filter { it.endsWith("Deals") || it.startsWith("Trending") }

    @Test
    fun home() {
        var activity = launch()
        val pager = activity.findViewById<ViewPagerEx>(R.id.daimajia_slider_viewpager)
        // realCount is the number of banners, not the count of the looping pager.
        assertEquals(4, (pager.adapter as InfinitePagerAdapter).realCount)
        assertEquals("https://shop.example/promo_home.php", shadowOf(activity.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val deals = listOf("Trending in USA", "Electronics Deals", "Home & Kitchen Deals", "UK Fashion Deals", "UK Tech Deals")
        assertEquals(deals, dealTitles(activity))
        assertTrue(Backend.texts(activity.findViewById(R.id.ukDeals)).containsAll(listOf("UGX 899,792", "[ UGX 1,384,295 ]")))
        activity.findViewById<View>(R.id.view1).performClick()
        // view1 opens an eBay product, and the domain comes back empty for it.
        assertEquals(listOf("293001000001", "ebayus", ""), details(activity))

        // a product opened meanwhile shows under "Recently viewed" once the page is pulled down
        Robolectric.buildActivity(ActivityDetails::class.java, Intent().putExtra("itemId", "B07AMZ0009")
            .putExtra("provider", "amazon").putExtra("domain", "us")).setup()
        settle()
        // The refresh also reloads the banners and deal rows, and their counts stay the same.
        pull(activity.findViewById(R.id.swipe_refresh))
        assertEquals(4, (pager.adapter as InfinitePagerAdapter).realCount)
        assertEquals(deals, dealTitles(activity))
        tapItem(activity.findViewById(R.id.recents), 0)
        assertEquals(listOf("B07AMZ0009", "amazon", "us"), details(activity))

        // MORE opens the deal list on its first group, Trending in USA.
        activity.findViewById<View>(R.id.more).performClick()
        settle()
        assertEquals("Trending in USA", activity.findViewById<TextView>(R.id.category_text).text.toString())

        activity = launch()
        activity.findViewById<ViewPagerEx>(R.id.daimajia_slider_viewpager).getChildAt(0).performClick()
        settle()
        // Any of the four banner titles is accepted, since the banner shown as child 0 is not
        // fixed.
        assertTrue(activity.supportActionBar!!.title in listOf("Wireless Headphones", "Running Shoes", "Kitchen", "Smartphones"))
        assertTrue(activity.findViewById<RecyclerView>(R.id.listMenu).adapter!!.itemCount > 0)
    }

    @Test
    fun browseDeals() {
        val activity = launch()
        open(activity, R.id.deals)
        val grid = activity.findViewById<RecyclerView>(R.id.gridView)
        // The deals screen lists the same five groups as Home, in the same order.
        assertEquals(listOf("Trending in USA", "Electronics Deals", "Home & Kitchen Deals", "UK Fashion Deals", "UK Tech Deals"),
            items(grid).map { it[0] })
        tapItem(grid, 1)
        assertTrue(screen(activity) is DealsList)
        assertEquals("Electronics Deals", activity.findViewById<TextView>(R.id.category_text).text.toString())

        val chips = activity.findViewById<ChipCloud>(R.id.chip_cloud)
        // Chip 3 is UK Fashion Deals, the fourth group, and it switches the list in place.
        chips.getChildAt(3).performClick()
        settle()
        assertEquals("UK Fashion Deals", activity.findViewById<TextView>(R.id.category_text).text.toString())
        val list = activity.findViewById<RecyclerView>(R.id.listMenu)
        assertEquals(listOf("Adidas Originals Superstar Trainers, White", "UGX 337,858"), items(list)[0].take(2))
        tapItem(list, 0)
        // eBay UK products open with provider ebayuk and an empty domain.
        assertEquals(listOf("183001000001", "ebayuk", ""), details(activity))
    }

    /** A short deal group on Home, MORE after Back from the deals list, a deals refresh offline. */
    @Test
    fun homeAndDealsAgain() {
        // Clears the deal of one UK Tech product before launch so that the group has one item
        // fewer; finally restores it even if launch throws, so the change lasts only for this
        // launch.
        val raspberry = Backend.server.catalogue.getAsJsonArray("products").map { it.asJsonObject }.single { it.get("id").asString == "183001000010" }
        raspberry.addProperty("deal", "")
        val activity = try { launch() } finally { raspberry.addProperty("deal", "UK Tech Deals") }
        val rows = activity.findViewById<LinearLayout>(R.id.ukDeals)
        val ukTech = (0 until rows.childCount).mapNotNull { rows.getChildAt(it) as? ViewGroup }.single { (it.getChildAt(0) as? TextView)?.text == "UK Tech Deals" }
        // Child 2 of the group's view is its item list, and 4 items remain in it.
        assertEquals(4, (ukTech.getChildAt(2) as RecyclerView).adapter!!.itemCount)

        activity.findViewById<View>(R.id.more).performClick()
        settle()
        activity.onBackPressed()
        settle()
        activity.findViewById<View>(R.id.more).performClick()
        settle()
        // MORE after Back still gives exactly five chips.
        assertEquals(5, activity.findViewById<ChipCloud>(R.id.chip_cloud).childCount)

        activity.onBackPressed()
        settle()
        open(activity, R.id.deals)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the network info and networks makes the device look offline for the deals
        // refresh.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        shadowOf(connectivity).clearAllNetworks()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        pull(swipe)
        // Offline, the refresh ends at once, and the grid keeps its five groups.
        assertFalse(swipe.isRefreshing)
        assertEquals(5, items(activity.findViewById(R.id.gridView)).size)
    }

    @Test
    fun browseCategories() {
        val activity = launch()
        open(activity, R.id.categories)
        assertTrue(screen(activity) is AllCategories)
        val categories = activity.findViewById<AdapterView<*>>(R.id.gridView)
        assertEquals(listOf("Electronics", "Fashion", "Home & Kitchen"), Backend.texts(categories))
        // Cell 2 is Home & Kitchen, which opens its subcategories; cell 1 there is Coffee Makers.
        tapCell(categories, 2)
        assertTrue(screen(activity) is SubCategories)
        val subs = activity.findViewById<AdapterView<*>>(R.id.grid)
        assertEquals(listOf("Blenders", "Coffee Makers", "Vacuums", "Cookware"), Backend.texts(subs))
        tapCell(subs, 1)
        assertEquals("Coffee Makers", activity.supportActionBar!!.title)
        assertEquals("Keurig K-Classic Single Serve Coffee Maker", items(activity.findViewById(R.id.listMenu)).single()[0])
    }

    @Test
    fun searchProducts() {
        val activity = launch()
        searchView(activity).setQuery("wireless", true)
        settle()
        assertEquals("wireless", activity.supportActionBar!!.title)
        val grid = activity.findViewById<RecyclerView>(R.id.listMenu)
        val cards = items(grid)
        // The first page holds 8 cards; each card's texts are title, origin, price, old price and
        // discount.
        assertEquals(8, cards.size)
        assertEquals(listOf("Sony WH-1000XM3 Wireless Noise Cancelling Headphones", "From USA", "UGX 1,316,608", "UGX 1,645,760", "20% Off"), cards[0])

        // Scrolling to the end loads the next page, which brings the list to 14.
        grid.scrollBy(0, 100000)
        settle()
        assertEquals(14, grid.adapter!!.itemCount)
        tapItem(grid, 3)
        // Position 3 is an Amazon UK product, so provider amazonuk and domain uk.
        assertEquals(listOf("B07UKA0001", "amazonuk", "uk"), details(activity))
    }

    @Test
    fun searchSuggestions() {
        val activity = launch()
        val search = searchView(activity)
        // The box must be expanded before it can show its drop-down.
        search.isIconified = false
        search.setQuery("sm", false)
        settle()
        val box = search.findViewById<SearchView.SearchAutoComplete>(androidx.appcompat.R.id.search_src_text)
        box.showDropDown()
        settle()
        assertEquals(2, box.adapter.count)
        // the second suggestion is chosen, as the keyboard's completion bar would
        box.onCommitCompletion(CompletionInfo(1, 1, "smart watch"))
        assertEquals("smart watch", search.query.toString())
    }

    @Test
    fun openPastedLink() {
        val activity = launch()
        searchView(activity).setQuery("https://www.amazon.com/dp/B07AMZ0004", true)
        // A pasted link opens the details at once, with no search, so no settle is needed before
        // reading the intent.
        assertEquals(listOf("B07AMZ0004", "amazon", "us"), details(activity))
        searchView(activity).setQuery("https://www.aliexpress.com/item/4000.html", true)
        // A link to a shop not handled only shows a toast, and no activity is started.
        assertEquals("Invalid url", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    /** Searches from the toolbar and returns the result list. */
    private fun search(activity: MainActivity, query: String): RecyclerView {
        searchView(activity).setQuery(query, true)
        settle()
        return activity.findViewById(R.id.listMenu)
    }

    /** Opens the filter dialog, enters a maximum price (or none), taps a location or view/sort button and applies. */
    private fun filter(activity: MainActivity, price: String?, tap: Int) {
        activity.findViewById<View>(R.id.filter).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // null leaves the price field as it is, while an empty string clears it.
        if (price != null) dialog.findViewById<EditText>(R.id.filterPrice).setText(price)
        dialog.findViewById<View>(tap).performClick()
        // Some buttons close the dialog themselves, so the filter button is tapped only if the
        // dialog still shows.
        if (dialog.isShowing) dialog.findViewById<View>(R.id.filterButton).performClick()
        settle()
    }

    /**
     * Joins the first word of the title with the price at index 2, for example Sony UGX 1,316,608.
     */
    private fun titles(list: RecyclerView) = items(list).map { it[0].split(" ")[0] + " " + it[2] }

    @Test
    fun searchFilterRules() {
        val activity = launch()
        val grid = search(activity, "headphones")
        // The server's order for headphones across both regions.
        assertEquals(listOf("Sony UGX 1,316,608", "Bose UGX 1,529,856", "Apple UGX 976,896", "Beats UGX 568,272", "Sennheiser UGX 552,898"), titles(grid))
        // both places: only the price limit trims the list
        filter(activity, "1000000", R.id.bth)
        // A limit of 1,000,000 keeps the three cheaper items; Sony at 1,316,608 and Bose at
        // 1,529,856 drop out.
        assertEquals(listOf("Apple UGX 976,896", "Beats UGX 568,272", "Sennheiser UGX 552,898"), titles(grid))
        // a higher limit asks the server again
        filter(activity, "1600000", R.id.bth)
        assertEquals(listOf("Sony UGX 1,316,608", "Bose UGX 1,529,856", "Apple UGX 976,896", "Beats UGX 568,272", "Sennheiser UGX 552,898"), titles(grid))
        // UK keeps the UK stores' results
        filter(activity, null, R.id.uk_location)
        // UK keeps Bose, Apple and Sennheiser from the current list.
        assertEquals(listOf("Bose UGX 1,529,856", "Apple UGX 976,896", "Sennheiser UGX 552,898"), titles(grid))
        // USA: nothing left, so the search runs again for the USA
        filter(activity, null, R.id.us_location)
        // No USA item was left after the UK filter, so this list comes from a fresh USA search:
        // Sony and Beats.
        assertEquals(listOf("Sony UGX 1,316,608", "Beats UGX 568,272"), titles(grid))
    }

    @Test
    fun searchFilterPriceFieldAndEmptyRegion() {
        val activity = launch()
        val grid = search(activity, "wireless")
        // an emptied field lifts the limit from the next page too
        filter(activity, "1000000", R.id.bth)
        // 5 cards remain under the 1,000,000 limit.
        assertEquals(5, grid.adapter!!.itemCount)
        filter(activity, "", R.id.bth)
        grid.scrollBy(0, 100000)
        settle()
        // After the field is cleared, the next page comes in without a limit: 11 cards in all.
        assertEquals(11, grid.adapter!!.itemCount)
        // a decimal or very large limit is taken
        filter(activity, "99999999999.5", R.id.bth)
        // The count stays at 11, since the large decimal limit is accepted and removes nothing.
        assertEquals(11, grid.adapter!!.itemCount)
        // no UK store has the item: the UK filter leaves the list empty
        search(activity, "roomba")
        filter(activity, null, R.id.uk_location)
        // roomba has no UK results, so the list stays empty and no new search is run.
        assertEquals(emptyList<String>(), titles(activity.findViewById(R.id.listMenu)))
    }

    @Test
    fun searchSortAndLayoutRules() {
        val activity = launch()
        val grid = search(activity, "headphones")
        filter(activity, null, R.id.sortPriceAsc)
        // Ascending price puts Sennheiser at 552,898 first, and descending reverses the order.
        assertEquals(listOf("Sennheiser UGX 552,898", "Beats UGX 568,272", "Apple UGX 976,896", "Sony UGX 1,316,608", "Bose UGX 1,529,856"), titles(grid))
        filter(activity, null, R.id.sortPriceDsc)
        assertEquals(listOf("Bose UGX 1,529,856", "Sony UGX 1,316,608", "Apple UGX 976,896", "Beats UGX 568,272", "Sennheiser UGX 552,898"), titles(grid))
        filter(activity, null, R.id.list)
        // R.id.list and R.id.grid switch the layout manager of the same RecyclerView.
        assertTrue(grid.layoutManager is LinearLayoutManager)
        filter(activity, null, R.id.grid)
        assertTrue(grid.layoutManager is StaggeredGridLayoutManager)
    }

    @Test
    fun linkRules() {
        val activity = launch()
        // Pastes a link into the search box and returns the id, provider and domain of the started
        // details intent.
        fun paste(link: String): List<String?> {
            searchView(activity).setQuery(link, true)
            return details(activity)
        }
        assertEquals(listOf("B07UKA0001", "amazonuk", "uk"), paste("https://www.amazon.co.uk/Bose-QuietComfort/dp/B07UKA0001/ref=sr_1_1"))
        // eBay US links give provider ebay with domain us, unlike the ebayus and empty domain that
        // view1 gives on Home.
        assertEquals(listOf("293001000001", "ebay", "us"), paste("https://www.ebay.com/itm/Apple-iPhone-8/293001000001"))
        // The query after the id is ignored, and ebay.co.uk maps to provider ebayuk and domain uk.
        assertEquals(listOf("183001000005", "ebayuk", "uk"), paste("https://www.ebay.co.uk/itm/183001000005?hash=item2a&var=0"))
        // a single query field with no encoded link in it leaves the id to the path; a host without "www."
        assertEquals(listOf("293001000001", "ebay", "us"), paste("https://www.ebay.com/itm/293001000001?hash=item2a"))
        assertEquals(listOf("B07AMZ0004", "amazon", "us"), paste("https://amazon.com/dp/B07AMZ0004"))
        // an id in the query (here a tracking link's target) is taken before the path
        assertEquals(listOf("293001000002", "ebay", "us"), paste("https://rover.ebay.com/rover/1/711-53200-19255-0/1?mpre=https%3A%2F%2Fwww.ebay.com%2Fitm%2F293001000002"))
    }
}
