/*
 * Shows a complaint form for one topic and passes its input on to UserUtils for sending.
 * newInstance stores the topic in the fragment arguments under "type", and onCreate reads it back.
 * onCreateView then shows that topic with the user's stored name and username. It hands the submit
 * button, the message field and a one-slot array to UserUtils.sendMessage. Build it through
 * newInstance, or type stays null.
 */
package ecommerce.com.masikini.nav.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import ecommerce.com.masikini.R
import ecommerce.com.masikini.user.UserUtils

class MailComplaint: Fragment() {
    lateinit var messagePanel: EditText
   lateinit var complaint_submit_button: Button
    /**
     * Stays null when the fragment was created without arguments.
     */
    private var type: String? = null
    lateinit var name: TextView
    lateinit var email:TextView
    lateinit var issue:TextView
    lateinit var userUtils: UserUtils
    lateinit var _message:Array<String?>

    companion object {
        private val TAG = "Mail_complaint"

        fun newInstance(type: String): MailComplaint {
            val complaint = MailComplaint()
            val bundle = Bundle()

            bundle.putString("type", type)
            complaint.setArguments(bundle)
            return complaint
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (arguments != null) {
            type = arguments!!.getString("type")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view:View = inflater.inflate(R.layout.mail_complaint, container, false)

        // activity!! throws if the fragment is not attached to an activity.
        userUtils = UserUtils(activity!!)

        messagePanel = view.findViewById(R.id.message)
        complaint_submit_button = view.findViewById(R.id.complaint_button)
        name = view.findViewById(R.id.name)
        email = view.findViewById(R.id.email)
        issue = view.findViewById(R.id.issue)

        issue.setText(type)

        // masikiniCore!! throws if UserUtils has no core; the "username" preference fills the
        // email field.
        name.text = userUtils.masikiniCore!!.getPref("name")
        email.text = userUtils.masikiniCore!!.getPref("username")

        // A one-element array whose only slot starts null, passed to sendMessage with the button
        // and message field.
        _message = arrayOfNulls(1)
        userUtils.sendMessage(complaint_submit_button,messagePanel,_message)

        return view
    }
}
