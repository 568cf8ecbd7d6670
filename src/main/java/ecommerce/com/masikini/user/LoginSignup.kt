package ecommerce.com.masikini.user

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ecommerce.com.masikini.R

import kotlin.UninitializedPropertyAccessException

/**
 * The login screen that MasikiniApplicationCore.Login starts. It shows LoginFrag in R.id.container;
 * LoginFrag, SignUp, SignUpVerify and UserUtils replace that fragment and finish this activity once
 * the user is logged in.
 */
class LoginSignup : AppCompatActivity() {

    internal var fragment: Fragment? = null

    internal val TAG = "LoginSignup"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_signup)

        // After a recreation the fragment manager restores the fragment that was showing, so the
        // login fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            fragment = LoginFrag.newInstance()
            if (fragment != null) {
                val fragmentManager = supportFragmentManager
                val ft = fragmentManager.beginTransaction()
                ft.replace(R.id.container, fragment!!).commit()
            }
        }
    }

    /**
     * Google sign-in (request 9001) and Facebook's callback are handled in LoginFrag and SignUp.
     * A request started by a fragment carries the fragment's index in its upper 16 bits, and super
     * already hands its result to that fragment, so only results without one are passed on here,
     * to every fragment of this activity.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode ushr 16 == 0) {
            for (fragment in supportFragmentManager.fragments) {
                try {
                    fragment.onActivityResult(requestCode, resultCode, data)
                } catch (e: UninitializedPropertyAccessException) {
                    // The fragment's Facebook callback manager is set only once its Facebook
                    // button has been pressed.
                    Log.e(TAG, "" + e)
                }
            }
        }
    }
}
