/*
 * Robolectric tests of the start screen opened through Backend.launch. They check its slider, UK
 * deals and drawer menu for a user who is not signed in, the update dialog when the catalogue's
 * app_version is raised, and the connection error dialog with no network. latestDialog counts a
 * dialog only while it is still showing.
 */
package ecommerce.com.masikini

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import org.robolectric.RuntimeEnvironment
import com.daimajia.slider.library.SliderLayout
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * A dismissed earlier dialog gives null; a showing dialog of another type would make the cast
     * throw.
     */
    private fun latestDialog(): AlertDialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog?

    @Test
    fun start() {
        val activity = Backend.launch()
        val slider = activity.findViewById<SliderLayout>(R.id.slider)
        assertTrue(slider.isShown)
        assertTrue(activity.findViewById<LinearLayout>(R.id.ukDeals).childCount > 0)

        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START)
        Backend.settle()
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        // The version title must match the catalogue's app_version, which versionCheck puts back
        // to 2.9.5.
        assertEquals("Version 2.9.5", menu.findItem(R.id.version).title.toString())
        assertTrue(menu.findItem(R.id.login).isVisible)
        // With no one signed in, login shows and logout is hidden.
        assertFalse(menu.findItem(R.id.logout).isVisible)
    }

    @Test
    fun versionCheck() {
        Backend.launch()
        assertNull(latestDialog())

        // A higher app_version makes the next launch ask for an update; finally puts the value
        // back for later tests.
        Backend.server.catalogue.addProperty("app_version", "9.0.0")
        try {
            Backend.launch()
            val dialog = latestDialog()!!
            assertTrue(Backend.texts(dialog).contains("Please update your application"))
            assertEquals("Update", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
            assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text.toString())
        } finally {
            Backend.server.catalogue.addProperty("app_version", "2.9.5")
        }
    }

    @Test
    fun noConnection() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Clearing the active network and every network makes the device appear offline before
        // launch.
        shadowOf(connectivity).clearAllNetworks()
        Backend.launch()
        assertTrue(Backend.texts(latestDialog()!!).any { it.startsWith("Failed to connect to Internet") })
    }
}
