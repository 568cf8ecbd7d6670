/*
 * Shows a form that changes the user's password on the server and, on success, stores the new
 * token the server returns. newInstance packs a name and an address into the arguments, and
 * onCreate reads them back into fields. onCreateView wires the submit button. The button checks
 * the three fields, shows a progress dialog and enqueues passwordUpdate with the token saved under
 * "token". The Retrofit callback closes the dialog, and when status is true it saves the new
 * token, shows a toast and pops the back stack.
 */
package ecommerce.com.masikini.user

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordEdit : Fragment() {
    /**
     * Filled from the "name" and "address" arguments. The address is passed to passwordUpdate with
     * !!, so it must be non-null by the time a valid form is submitted.
     */
    internal var username: String? = null
    internal var address: String? = null
    /**
     * Holds the status flag of the most recent successful-body response.
     */
    internal var status: Boolean? = null
    /**
     * Both password texts are assigned only after the field checks pass, just before the request
     * is built. Reading them earlier throws an uninitialized-property exception.
     */
    internal lateinit var newPasswordText: String
    internal lateinit var oldPasswordText: String
    internal lateinit var oldpassword: TextView
    internal lateinit var newpassword: TextView
    internal lateinit var confirmpassword: TextView
    internal lateinit var submit: Button
    internal lateinit var masikiniApplicationCore: MasikiniApplicationCore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            username = arguments!!.getString("name")
            address = arguments!!.getString("address")

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.edit_password, container, false)

        oldpassword = view.findViewById(R.id.oldpassword) as TextView
        newpassword = view.findViewById(R.id.newpassword) as TextView
        confirmpassword = view.findViewById(R.id.cnewpassword) as TextView
        submit = view.findViewById(R.id.submit) as Button
        // Built from context!!, so the view must be created while the fragment is attached. The
        // core supplies the network service, the preferences and the toasts.
        masikiniApplicationCore = MasikiniApplicationCore(context!!)



        submit.setOnClickListener {
            // A field counts as empty only when its text length is zero. A value of only spaces,
            // such as " ", passes this check.
            if (oldpassword.text.toString().length != 0 && newpassword.text.toString().length != 0 && confirmpassword.text.toString().length != 0) {
                // Uses exact string equality, so "abc" and "abc " take the mismatch branch.
                if (newpassword.text.toString() == confirmpassword.text.toString()) {

                    newPasswordText = newpassword.text.toString()
                    oldPasswordText = oldpassword.text.toString()
                    val dialog = ProgressDialog(context)
                    dialog.setMessage("Updating")
                    dialog.show()
                    val masikiniNetworkCall = masikiniApplicationCore.masikiniNetworkCall
                    // The arguments go in the order address, new password, old password, token.
                    // The token is whatever is currently stored under "token".
                    val passwordCall = masikiniNetworkCall.passwordUpdate(address!!, newPasswordText, oldPasswordText, masikiniApplicationCore.getPref("token"))
                    // Only exceptions thrown while building or enqueuing the call reach this
                    // catch. Network errors arrive later in onFailure.
                    try {

                        passwordCall.enqueue(object : Callback<V2Response> {
                            override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                                // The dialog is dismissed before the body is inspected, so it
                                // closes whatever the outcome.
                                dialog.dismiss()
                                // Retrofit gives a null body for non-2xx responses, and in that
                                // case the screen stays as it is with no message.
                                if (response.body() != null) {
                                    status = response.body()!!.status
                                    if (status!!) {

                                        // Replaces the stored token with the one that
                                        // variationObject extracts from results, so later calls
                                        // use it. A null anywhere in that chain throws.
                                        masikiniApplicationCore.savePref("token", masikiniApplicationCore.variationObject(response.body()!!.results!!)!!.token!!)
                                        Log.e("update status", "true")
                                        Toast.makeText(context, R.string.updated, Toast.LENGTH_SHORT).show()
                                        fragmentManager!!.popBackStack()
                                    } else {
                                        // A false status is only logged with the server message,
                                        // and the user sees no toast.
                                        Log.e("update false : ", response.body()!!.message)
                                    }
                                }
                            }

                            override fun onFailure(call: Call<V2Response>, t: Throwable) {
                                // A NullPointerException raised while dismissing the dialog or
                                // showing the toast is caught and printed.
                                try {
                                    dialog.dismiss()

                                    t.printStackTrace()
                                    masikiniApplicationCore.showToast(R.string.please_check_your_internet)
                                } catch (e: NullPointerException) {
                                    e.printStackTrace()
                                }

                            }
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                        masikiniApplicationCore.showToast("Connection Error")
                    }


                } else {
                    Toast.makeText(context, "New passwords do not match", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "Some fields are empty", Toast.LENGTH_SHORT).show()
            }
        }

        return view
    }


    companion object {

        private val TAG = "PasswordEdit"

        /**
         * The bundle keys must match the "name" and "address" keys that onCreate reads.
         */
        fun newInstance(name: String, address: String?): PasswordEdit {
            val _instance = PasswordEdit()
            val bundle = Bundle()
            bundle.putString("name", name)
            bundle.putString("address", address)
            _instance.arguments = bundle
            return _instance
        }
    }
}
