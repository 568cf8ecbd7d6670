/*
 * A fragment that shows the user's name, email, password and phone in text views and lets each of
 * three edit icons start an edit through UserUtils. The layout, the UserUtils instance and the
 * click listeners are all set up together on the first onCreateView call. The four text views go
 * to userUtils.parseTask before any listener exists. Each listener calls editProfileField with the
 * same shared arrays and views, and passes its own icon first.
 */
package ecommerce.com.masikini.user

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ecommerce.com.masikini.R

class EditUserProfile : Fragment() {

    /**
     * Holds the inflated root. It stays null until the first onCreateView and is then returned
     * unchanged on every later call.
     */
    internal var view: View? = null

    internal lateinit var editName: ImageView
    internal lateinit var editPassword: ImageView
    internal lateinit var editPhoneNumber: ImageView

    internal lateinit var username: TextView
    internal lateinit var password: TextView
    internal lateinit var email: TextView
    internal lateinit var phone: TextView

    internal lateinit var userUtils: UserUtils

    /**
     * One-element arrays shared by all three listeners, so any value editProfileField stores in them
     * is still there on the next click.
     */
    internal lateinit var typedMessage: Array<String?>
    internal lateinit var address: Array<String?>


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        // This requires the host activity to be an AppCompatActivity with a support action bar;
        // otherwise the cast or the !! throws.
        val appCompatActivity = activity as AppCompatActivity
        appCompatActivity.supportActionBar!!.setTitle(R.string.profile)


        // The layout is inflated once and reused on later calls
        if (view == null) {
            view = inflater.inflate(R.layout.edit_user_profile, container, false)

            view?.apply {

                username = findViewById(R.id.name)
                email = findViewById(R.id.email)
                password = findViewById(R.id.password)
                phone = findViewById(R.id.issue)

                editName = findViewById(R.id.editName)
                editPassword = findViewById(R.id.editPassword)
                editPhoneNumber = findViewById(R.id.editNumber)

                // Created once per inflation, so all three listeners share this one UserUtils
                // instance.
                userUtils = UserUtils(activity as AppCompatActivity)
                typedMessage = arrayOfNulls(1)
                address = arrayOfNulls(1)
                userUtils.parseTask(username, password, email, phone)


                // The three listeners differ only in the first argument, which tells
                // editProfileField which icon was clicked.
                editName.setOnClickListener {
                    userUtils.editProfileField(
                        editName,
                        address,
                        typedMessage,
                        email, username,
                        phone, editName,
                        editPassword,
                        editPhoneNumber
                    )
                }


                editPassword.setOnClickListener {

                    userUtils.editProfileField(
                        editPassword,
                        address,
                        typedMessage,
                        email, username,
                        phone, editName,
                        editPassword,
                        editPhoneNumber
                    )
                }

                editPhoneNumber.setOnClickListener {

                    userUtils.editProfileField(
                        editPhoneNumber,
                        address,
                        typedMessage,
                        email, username,
                        phone, editName,
                        editPassword,
                        editPhoneNumber
                    )
                }
            }
        }
        // On later calls this returns the cached view without finding the views or setting the
        // listeners again.
        return view

    }

    companion object {
        private const val TAG = "EditProfile"
        /**
         * Takes no arguments and builds a fragment with no bundle, so all of its state comes from
         * onCreateView.
         */
        fun newInstance(): EditUserProfile {
            return EditUserProfile()
        }
    }

}
