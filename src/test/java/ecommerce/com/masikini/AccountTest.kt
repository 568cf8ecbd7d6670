/*
 * Robolectric tests that drive the login, sign-up, Google, Facebook, profile and password flows
 * through the app's own screens against Backend's server. Each test registers or signs in users
 * through Backend, then types into views, clicks, or runs drawer items. After each step it calls
 * Backend.settle, so the main looper handles the server's answers before toasts, dialogs, stored
 * prefs or views are checked. The click and open helpers settle on their own, so steps that use
 * them can assert right away. Steps that click by hand or open the drawer call settle themselves.
 */
package ecommerce.com.masikini

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.facebook.FacebookActivity
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseUser
import ecommerce.com.masikini.user.LoginSignup
import ecommerce.com.masikini.user.UserUtils
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class AccountTest {

    /**
     * Null when no toast has been shown since ShadowToast.reset, which changePassword and
     * wrongTokenRefused rely on to assert that nothing was said.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast()

    /**
     * Throws ClassCastException if the latest dialog is not an androidx AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Built on the test application, so it reads the values the app stored during the test, as
     * signUpAndVerify's "name" check shows.
     */
    private fun pref(key: String) = MasikiniApplicationCore(RuntimeEnvironment.getApplication()).getPref(key)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        Backend.settle()
    }

    private fun open(main: MainActivity, id: Int) {
        // Runs the drawer item's action directly, without opening the drawer.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(id, 0)
        Backend.settle()
    }

    /** The login screen, started from MainActivity's drawer as MasikiniApplicationCore.Login does. */
    private fun loginScreen(): LoginSignup {
        val main = Backend.launch()
        open(main, R.id.login)
        // The shadow records the started intent instead of launching it, and the login screen is
        // then built from that same intent.
        val started = shadowOf(main).nextStartedActivity
        assertEquals(LoginSignup::class.java.name, started.component!!.className)
        return Robolectric.buildActivity(LoginSignup::class.java, started).setup().get()
    }

    private fun logIn(login: LoginSignup, email: String, password: String) {
        type(login, R.id.username, email)
        type(login, R.id.password, password)
        click(login, R.id.signin)
    }

    /** Types into the EditText a dialog shows and presses its positive button. */
    private fun send(text: String) {
        // Depth-first search for the first EditText under a view; null when there is none, which
        // makes the !! below fail the test.
        fun input(view: View): EditText? = view as? EditText
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).asSequence().mapNotNull { input(group.getChildAt(it)) }.firstOrNull() }
        val dialog = dialog()
        input(dialog.window!!.decorView)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.settle()
    }

    @Test
    fun logIn() {
        val email = "ann.login@example.com"
        // The account exists on the server before the app is started, as if it had been made on
        // another device.
        Backend.post("users/register", "email" to email, "name" to "Ann Login", "password" to "secret1", "phone" to "256771000001")
        val login = loginScreen()
        // Three attempts on one screen. The malformed username and the wrong password both leave
        // the screen open, and only the correct password finishes it.
        logIn(login, "ann.login", "secret1")
        assertEquals("Username invalid. Please use email address", toast())
        logIn(login, email, "wrong")
        assertEquals(" Log In Failed : Wrong email or password", toast())
        logIn(login, email, "secret1")
        assertEquals("Logged In", toast())
        assertTrue(login.isFinishing)

        // A fresh MainActivity reads the logged-in state. Its drawer header then shows the name
        // and email, in layout order.
        val main = Backend.launch()
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        Backend.settle()
        assertEquals(listOf("Ann Login", email), Backend.texts(main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)))
    }

    @Test
    fun logOut() {
        Backend.signIn()
        val main = Backend.launch()
        open(main, R.id.logout)
        assertTrue(Backend.texts(dialog()).contains("Are you sure you want to sign out?"))
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Backend.settle()
        assertEquals("Logged out", toast())
        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START, false)
        Backend.settle()
        assertTrue(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.login).isVisible)
        // Backend.texts skips hidden views and blank texts, so an empty list means the header
        // shows no user.
        assertEquals(emptyList<String>(), Backend.texts(main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)))
    }

    @Test
    fun signUpAndVerify() {
        val email = "sam.signup@example.com"
        val login = loginScreen()
        click(login, R.id.signUp)
        type(login, R.id.first, "Sam")
        type(login, R.id.last, "Signup")
        type(login, R.id.mail, email)
        type(login, R.id.password, "secret1")
        type(login, R.id.confirm, "secret1")
        // The same R.id.signin button submits the sign-up form once signUp has switched to it.
        click(login, R.id.signin)

        // SMS: the Firebase phone sign-in cannot be reached, so no code is sent.
        type(login, R.id.editText_carrierNumber, "7712345678")
        click(login, R.id.rd_phone)
        click(login, R.id.getCodeButton)
        assertEquals(View.GONE, login.findViewById<View>(R.id.progress).visibility)
        type(login, R.id.codeInput, "123456")
        click(login, R.id.done)
        // No SMS code was ever requested successfully, so there is no verification id for the
        // typed code to match.
        assertEquals("Invalid Verification Id", toast())

        click(login, R.id.rd_mail)
        click(login, R.id.getCodeButton)
        assertEquals("Verification code sent to $email", toast())
        type(login, R.id.codeInput, "000000")
        click(login, R.id.done)
        assertEquals("Wrong verification code", toast())
        // The server's outbox keeps the last code mailed to each address, keyed by email.
        type(login, R.id.codeInput, Backend.server.shop.outbox[email]!!)
        click(login, R.id.done)
        assertEquals("Logged In", toast())
        assertTrue(login.isFinishing)
        // The stored name joins the first and last names with one space.
        assertEquals("Sam Signup", pref("name"))
    }

    @Test
    fun googleSignIn() {
        val known = "gina.google@example.com"
        Backend.post("users/register", "email" to known, "name" to "Gina Google", "password" to "secret1", "phone" to "256771000002")
        val login = loginScreen()
        click(login, R.id.google_sign_in)
        val signIn = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals(SignInHubActivity::class.java.name, signIn.component!!.className)

        // Play Services' sign-in screen (not served) answers with an account, made by the package's
        // own restore from JSON; Firebase then cannot be reached.
        val account = GoogleSignInAccount.zaa("""{"id":"1","tokenId":"id-token","email":"cher@example.com",
            "displayName":"Cher","expirationTime":"9999999999","obfuscatedIdentifier":"1","grantedScopes":[]}""")
        // The result reaches the activity as if the Google screen had returned it, and LoginSignup
        // passes it on to its fragments.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        Backend.settle()
        assertEquals("Authentication failed.", toast())

        // Where Firebase signs the account in, its listener goes on to updateUI with the user.
        fun user(email: String, name: String) = object : FirebaseUser() {
            override val uid = "1"
            override val email = email
            override val displayName = name
            override val photoUrl = Uri.parse(Backend.server.image("photo.png"))
        }
        // An email the server does not know fills the sign-up form instead of logging in. The name
        // goes in as first name with an empty last name, and the email field is locked.
        UserUtils(login).updateUI(user("cher@example.com", "Cher"))
        Backend.settle()
        assertEquals(listOf("Cher", "", "cher@example.com"), listOf(text(login, R.id.first), text(login, R.id.last), text(login, R.id.mail)))
        assertFalse(login.findViewById<View>(R.id.mail).isEnabled)
        // A registered email logs in at once and finishes the login screen.
        UserUtils(login).updateUI(user(known, "Gina Google"))
        Backend.settle()
        assertEquals("Logged In", toast())
        assertTrue(login.isFinishing)
    }

    @Test
    fun facebookSignIn() {
        val login = loginScreen()
        click(login, R.id.facebook_sign_in)
        val started = shadowOf(login).nextStartedActivityForResult.intent
        // Only the launch of Facebook's screen is checked; no result is delivered back.
        assertEquals(FacebookActivity::class.java.name, started.component!!.className)
    }

    @Test
    fun profile() {
        val email = Backend.signIn()
        // The phone was changed from another device since this one logged in.
        Backend.post("users/update/$email", "phone" to "256772000001", "token" to pref("token"))
        val main = Backend.launch()
        open(main, R.id.profile)
        // The profile screen shows the server's current phone and also stores it under KEY_PHONE,
        // replacing the number saved at login.
        assertEquals(listOf("Test User", email, "256772000001"), listOf(text(main, R.id.name), text(main, R.id.email), text(main, R.id.issue)))
        assertEquals("256772000001", pref(MasikiniApplicationCore.KEY_PHONE))

        click(main, R.id.editName)
        // editName opens a dialog with an input, which send fills and confirms.
        send("Tess User")
        assertEquals("updated", toast())
        assertEquals("Tess User", text(main, R.id.name))
        click(main, R.id.editNumber)
        send("256772000002")
        assertEquals("updated", toast())
        assertEquals("256772000002", text(main, R.id.issue))
    }

    @Test
    fun changePassword() {
        val email = Backend.signIn("secret1")
        val main = Backend.launch()
        open(main, R.id.profile)
        click(main, R.id.editPassword)
        type(main, R.id.oldpassword, "wrong1")
        type(main, R.id.newpassword, "secret2")
        type(main, R.id.cnewpassword, "secret2")
        ShadowToast.reset()
        click(main, R.id.submit)
        // A wrong old password is refused without any toast.
        assertNull(toast())
        type(main, R.id.oldpassword, "secret1")
        click(main, R.id.submit)
        assertEquals("updated", toast())

        // Built directly rather than from the drawer, to prove the server now accepts only the new
        // password.
        val login = Robolectric.buildActivity(LoginSignup::class.java).setup().get()
        logIn(login, email, "secret1")
        assertEquals(" Log In Failed : Wrong email or password", toast())
        logIn(login, email, "secret2")
        assertEquals("Logged In", toast())
    }

    @Test
    fun signUpValidation() {
        val login = loginScreen()
        click(login, R.id.signUp)
        ShadowToast.reset()
        click(login, R.id.signin)
        val missing = listOf("First Name", "Last Name", "Email", "Password", "Confirm password").map { "$it missing" }
        // An empty form gives exactly one "missing" toast for each of the five visible fields and
        // no others. The form stays shown.
        assertEquals(missing.size, ShadowToast.shownToastCount())
        missing.forEach { assertTrue(it, ShadowToast.showedToast(it)) }
        assertTrue(login.findViewById<View>(R.id.confirm).isShown)
    }

    @Test
    fun wrongTokenRefused() {
        Backend.signIn()
        val main = Backend.launch()
        open(main, R.id.profile)
        // The stored token no longer matches the server's, so the edit below is refused silently
        // and the shown name keeps its old value.
        MasikiniApplicationCore(main).savePref("token", "expired")
        ShadowToast.reset()
        click(main, R.id.editName)
        send("Other Name")
        assertNull(toast())
        assertEquals("Test User", text(main, R.id.name))
    }
}
