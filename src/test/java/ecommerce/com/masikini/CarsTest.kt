package ecommerce.com.masikini

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.PicassoProvider
import ecommerce.com.masikini.nav.WebViewActivity
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.productdetails.ImagePager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CarsTest {

    /** Picks the spinner entry starting with the text, as a tap in its list would. */
    private fun pick(spinner: Spinner, text: String) =
        spinner.setSelection((0 until spinner.adapter.count).first { spinner.adapter.getItem(it).toString().startsWith(text) })

    private fun select(spinner: Spinner, text: String) {
        pick(spinner, text)
        Backend.settle()
    }

    /** The user leaves the app (its activity stops) while an answer is on its way, then comes back. */
    private fun leaveAndReturn(activity: Activity) {
        Instrumentation().callActivityOnStop(activity)
        Backend.settle()
        Instrumentation().callActivityOnStart(activity)
        Backend.settle()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun titles(recycler: RecyclerView) = (0 until recycler.childCount).map { recycler.getChildAt(it).text(R.id.title) }

    /** Opens a car link (the one the share button sends) in ActivityDetails, as the system would. */
    private fun openCar(id: String): ActivityDetails {
        Backend.server
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://marketplace.example/cars/details?p=$id&car=true"))
        val activity = Robolectric.buildActivity(ActivityDetails::class.java, link).setup().get()
        Backend.settle()
        return activity
    }

    @Test
    fun searchCars() {
        val activity = Backend.launch()
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.cars, 0)
        Backend.settle()
        // R.id.search also names the toolbar's search item: take the button of the cars form.
        val search = activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireView().findViewById<View>(R.id.search)
        assertFalse(search.isEnabled)
        select(activity.findViewById(R.id.spinner1), "Toyota (6)")
        select(activity.findViewById(R.id.spinner2), "RAV4 (2)")
        select(activity.findViewById(R.id.spinner3), "UGX 94,000,000 (2)")
        search.performClick()
        Backend.settle()
        assertEquals("2 cars found", activity.window.decorView.text(R.id.car_count))
        val recycler = activity.findViewById<RecyclerView>(R.id.car_search_recycler)
        select(activity.findViewById(R.id.spiner2), "Price (high to low)")
        assertEquals(listOf("2023 Toyota RAV4 2.5 Hybrid Design", "2019 Toyota RAV4 2.5 Hybrid Excel"), titles(recycler))
        select(activity.findViewById(R.id.spiner1), "Used")
        assertEquals(listOf("2019 Toyota RAV4 2.5 Hybrid Excel"), titles(recycler))

        // Back on the search form, refresh reloads the makes; a make alone searches all its cars.
        activity.onBackPressed()
        Backend.settle()
        activity.findViewById<View>(R.id.refresh).performClick()
        Backend.settle()
        val makes = activity.findViewById<Spinner>(R.id.spinner1)
        assertEquals("Make", makes.selectedItem.toString())
        assertFalse(search.isEnabled)
        // A make put back to the placeholder before its models arrive keeps search off.
        pick(makes, "Toyota (6)")
        while (!search.isEnabled) shadowOf(Looper.getMainLooper()).runOneTask()
        select(makes, "Make")
        assertFalse(search.isEnabled)
        pick(makes, "Toyota (6)")
        // Search is tapped as soon as the make enables it, while the model list is still on its way;
        // the user leaves the app before the cars arrive.
        while (!search.isEnabled) shadowOf(Looper.getMainLooper()).runOneTask()
        search.performClick()
        leaveAndReturn(activity)
        assertEquals("6 cars found", activity.window.decorView.text(R.id.car_count))
        val results = activity.findViewById<RecyclerView>(R.id.car_search_recycler)
        assertEquals(5, results.adapter!!.itemCount)
        results.scrollBy(0, 10000)
        Backend.settle()
        assertEquals(6, results.adapter!!.itemCount)

        // A car tapped just before the user leaves the app opens when the user comes back.
        results.getChildAt(0).performClick()
        leaveAndReturn(activity)
        assertEquals("Car Details", activity.supportActionBar!!.title)
    }

    @Test
    fun carDetails() {
        val activity = openCar("1001")
        val view = activity.window.decorView
        assertEquals("2018 Toyota Land Cruiser 4.5 V8 VX", view.text(R.id.car_title))
        assertEquals("UGX 180,950,000", view.text(R.id.original_price))
        assertEquals("UGX 198,897,500", view.text(R.id.final_price))
        assertEquals(listOf("SUV", "Automatic", "2018", "42,000 miles", "4.5L", "Diesel", "5", "7", "40 - 50 days"),
            listOf(R.id.body, R.id.trans, R.id.year, R.id.mileage, R.id.engine, R.id.fuel, R.id.doors, R.id.seats, R.id.shipping_prd).map { view.text(it) })
        val taxes = Backend.texts(activity.findViewById<View>(R.id.taxRecycler))
        assertTrue(taxes.containsAll(listOf("Toyota Land Cruiser 4.5 V8 VX", "Toyota Land Cruiser 4.5 V8 GX")))
        assertFalse(activity.findViewById<View>(R.id.tax_red).isShown)

        (activity.findViewById<View>(R.id.daimajia_slider_image).parent as View).performClick()
        val slider = shadowOf(activity).nextStartedActivity
        assertEquals(ImagePager.Slider::class.java.name, slider.component!!.className)
        assertEquals(3, slider.getStringArrayListExtra("images")!!.size)

        assertTrue(openCar("1007").findViewById<View>(R.id.tax_red).isShown)
    }

    @Test
    fun shareAndContactCar() {
        val email = Backend.signIn()
        val activity = openCar("1004")
        activity.findViewById<View>(R.id.share).performClick()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!
            .startsWith("2017 Toyota Corolla 1.6 Icon https://marketplace.example/cars/details?p=1004&car=true "))

        activity.findViewById<View>(R.id.contact_button).performClick()
        Backend.settle()
        val web = activity.supportFragmentManager.findFragmentById(R.id.container) as WebViewActivity
        assertEquals("Contact Us", activity.supportActionBar!!.title)
        val contact = Uri.parse(shadowOf(web.webView).lastLoadedUrl)
        assertEquals(email, contact.getQueryParameter("email"))
        assertTrue(contact.getQueryParameter("body")!!.startsWith("Car Inquiry :::: Car ID: 1004 ::::"))
    }

    /** Kampala is the full total; Mombasa drops the Mombasa-Kampala leg, the 4x4 rate for an SUV. */
    @Test
    fun kampalaAndMombasaTotals() {
        for ((id, kampala, leg, mombasa) in listOf(
            listOf("1001", "UGX 198,897,500", "UGX 2,800,000", "UGX 196,097,500"),
            listOf("1007", "UGX 34,536,000", "UGX 2,200,000", "UGX 32,336,000")
        )) {
            val view = openCar(id).window.decorView
            assertEquals("Delivery to Kampala $leg", view.text(R.id.kla))
            assertEquals(kampala, view.text(R.id.shipping_total))
            view.findViewById<View>(R.id.mom).performClick()
            assertEquals(mombasa, view.text(R.id.shipping_total))
            view.findViewById<View>(R.id.kla).performClick()
            assertEquals(kampala, view.text(R.id.shipping_total))
        }
    }
}
