package ecommerce.com.masikini

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import ecommerce.com.masikini.server.ApiServer
import ecommerce.com.masikini.user.LoginSignup
import ecommerce.com.masikini.user.UserUtils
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
        // The host starts the app's content providers before its activities; Picasso needs its own.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return activity
    }

    private var users = 0

    /** Calls the server directly (POST form fields), as another client of the API would. */
    fun post(path: String, vararg fields: Pair<String, String>): String {
        val connection = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { out ->
            out.write(fields.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }.toByteArray())
        }
        return connection.inputStream.use { String(it.readBytes()) }
    }

    /** Registers a new user on the server and logs in through the app's own login screen. */
    fun signIn(password: String = "secret1"): String {
        val email = "user${++users}@example.com"
        post("users/register", "email" to email, "name" to "Test User", "password" to password, "phone" to "256771234567")
        val login = Robolectric.buildActivity(LoginSignup::class.java).setup().get()
        UserUtils(login).loginUser(email, password, "", "", "", "")
        settle()
        return email
    }

    /**
     * Runs the main looper until the server has been quiet for a while and nothing is queued. The
     * quiet time counts from this call too, so that a call the app has just made can reach the server.
     */
    fun settle(timeoutMillis: Long = 10000) {
        server
        val looper = shadowOf(Looper.getMainLooper())
        val start = System.currentTimeMillis()
        val end = start + timeoutMillis
        do {
            looper.idle()
            Thread.sleep(20)
        } while (!(server.quietFor(150) && System.currentTimeMillis() - start >= 150 && looper.isIdle) && System.currentTimeMillis() < end)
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
