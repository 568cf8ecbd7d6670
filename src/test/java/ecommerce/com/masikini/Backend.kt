package ecommerce.com.masikini

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.facebook.internal.FacebookInitProvider
import com.squareup.picasso.PicassoProvider
import ecommerce.com.masikini.server.ApiServer
import ecommerce.com.masikini.user.LoginSignup
import ecommerce.com.masikini.user.UserUtils
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The stand-in API server, started once for the test JVM before the app reads Config, and the
 * helpers that let the main looper run until the app has taken the server's answers.
 */
object Backend {

    val server: ApiServer by lazy { ApiServer().also { System.setProperty("masikini.api", it.baseUrl) } }

    /** Starts MainActivity as the launcher would and lets it take the server's answers. */
    fun launch(): MainActivity {
        server
        // The host starts the app's content providers (the manifest's) before its activities.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Facebook's SDK is kept from calling facebook.com: its background executor takes no work
        // and app events are neither logged automatically nor flushed.
        FacebookSdk.setExecutor { }
        FacebookSdk.setAutoLogAppEventsEnabled(false)
        AppEventsLogger.setFlushBehavior(AppEventsLogger.FlushBehavior.EXPLICIT_ONLY)
        Robolectric.setupContentProvider(FacebookInitProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return activity
    }

    private var users = 0

    /** Calls the server directly, as another client of the API would, with the fields in the query. */
    fun post(path: String, vararg fields: Pair<String, String>): String {
        val query = fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        val connection = URL(server.baseUrl + path + (if ("?" in path) "&" else "?") + query).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Registers a new user on the server and logs in through the app's own login screen. */
    fun signIn(password: String = "secret1"): String {
        val email = "user${++users}@example.com"
        post("users/register", "email" to email, "name" to "Test User", "password" to password, "phone" to "256771234567")
        val login = Robolectric.buildActivity(LoginSignup::class.java).setup().get()
        UserUtils(login).loginUser(email, password, "", "", "", "")
        repeat(20) { if (!MasikiniApplicationCore(login).isUserLoggedIn) settle() }
        return email
    }

    /**
     * Runs the main looper until no call of the app is on its way (OkHttp names the thread that
     * runs a call after the call's URL), nothing is queued and the server has been quiet a while.
     */
    fun settle(timeoutMillis: Long = 10000) {
        server
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + timeoutMillis
        var calm = 0
        while (calm < 3 && System.currentTimeMillis() < end) {
            looper.idle()
            Thread.sleep(50)
            val calling = Thread.getAllStackTraces().keys.any { it.name.startsWith("OkHttp http") }
            calm = if (!calling && looper.isIdle && server.quietFor(100)) calm + 1 else 0
        }
        looper.idle()
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOf(view.text.toString()).filter { it.isNotBlank() }
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    }

    fun texts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)
}
