/*
 * Robolectric tests that select MainActivity's navigation drawer items one at a time and check the
 * result of each. The items covered are the support form, the web info pages, the share chooser,
 * clearing search history and the back-button flow. Each test starts from Backend.launch,
 * sometimes after Backend.signIn, whose returned email is then expected on screen. The open
 * extension selects an item, and screen reads the fragment placed in the container.
 */
package ecommerce.com.masikini

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import ecommerce.com.masikini.nav.ContactWebViewActivity
import ecommerce.com.masikini.nav.WebViewActivity
import ecommerce.com.masikini.nav.home.Home
import ecommerce.com.masikini.realmmodels.SuggestionsModel
import io.realm.Realm
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MoreDrawerTest {

    /**
     * Runs the menu item's action with no flags, as a tap on the drawer entry would.
     * Backend.settle follows so that the checks see the screen the selection produced.
     */
    private fun MainActivity.open(id: Int) {
        navigationView!!.menu.performIdentifierAction(id, 0)
        Backend.settle()
    }

    /**
     * The !! fails the test at once if no fragment was placed in the container.
     */
    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.container)!!

    @Test
    fun customerSupport() {
        val email = Backend.signIn()
        val activity = Backend.launch()
        activity.open(R.id.support)
        assertEquals("Contact us", activity.supportActionBar!!.title)
        activity.screen().view!!.findViewById<Button>(R.id.orders).performClick()
        Backend.settle()
        // Picking the orders topic must show the signed-in user's name and email beside the topic
        // heading.
        assertTrue(Backend.texts(activity.screen().view!!).containsAll(listOf("Test User", email, "Issue with my Orders")))

        val send = activity.findViewById<Button>(R.id.complaint_button)
        // An empty message is rejected with a toast. Only after text is typed does the next click
        // reach the sent confirmation.
        send.performClick()
        assertEquals("Please type something", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.message).setText("My kettle never came")
        send.performClick()
        Backend.settle()
        assertEquals("Complaint Sent", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun infoPages() {
        val email = Backend.signIn()
        val activity = Backend.launch()
        activity.open(R.id.about)
        assertEquals("About us", activity.supportActionBar!!.title)
        // The about page is loaded with a fixed source=android query parameter.
        assertEquals("https://www.shop.example/about.php?source=android", shadowOf((activity.screen() as WebViewActivity).webView).lastLoadedUrl)

        activity.open(R.id.contactus)
        assertEquals("Contact Us", activity.supportActionBar!!.title)
        // The URL is parsed so that its path and its email and name parameters can be checked
        // apart from the host.
        val url = Uri.parse(shadowOf((activity.screen() as WebViewActivity).webView).lastLoadedUrl)
        assertEquals("/contact.php", url.path)
        assertEquals(listOf(email, "Test User"), listOf(url.getQueryParameter("email"), url.getQueryParameter("name")))
        // A standalone ContactWebViewActivity given the same URL in its link extra must load it
        // unchanged.
        val contact = Robolectric.buildActivity(ContactWebViewActivity::class.java, Intent().putExtra("link", url.toString())).setup().get()
        assertEquals(url.toString(), shadowOf(contact.webView).lastLoadedUrl)
    }

    @Test
    fun shareApp() {
        val activity = Backend.launch()
        activity.open(R.id.share_app)
        // Sharing starts a chooser. The real share intent sits inside it as EXTRA_INTENT and
        // carries the store link as its text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=ecommerce.com.masikini", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun clearSearchHistory() {
        val activity = Backend.launch()
        activity.open(R.id.clear)
        assertEquals("Search history cleared", ShadowToast.getTextOfLatestToast())
        // The default Realm instance is opened only for this query and closed afterwards.
        val realm = Realm.getDefaultInstance()
        assertTrue(realm.where(SuggestionsModel::class.java).findAll().isEmpty())
        realm.close()
    }

    @Test
    fun back() {
        val activity = Backend.launch()
        activity.open(R.id.deals)
        // From a non-home drawer screen, back returns to Home and its title instead of leaving the
        // activity.
        activity.onBackPressed()
        Backend.settle()
        assertTrue(activity.screen() is Home)
        assertEquals("Marketly", activity.supportActionBar!!.title)

        // This press only warns. After two seconds of idle main-looper time, the third press does
        // not finish the activity, so the earlier warning no longer counts. The fourth press, made
        // right after the third, finishes it.
        activity.onBackPressed()
        assertEquals("Press BACK again to exit", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
