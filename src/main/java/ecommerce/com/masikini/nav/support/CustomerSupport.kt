/*
 * Shows a customer support screen with three complaint buttons, each opening the complaint form
 * for a fixed topic. onCreateView inflates the layout, sets the action bar title and wires every
 * button. A click builds a MailComplaint through newInstance with the topic text. It then swaps
 * that form into R.id.container and pushes the change on the back stack, so Back returns here.
 */
package ecommerce.com.masikini.nav.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ecommerce.com.masikini.R

class CustomerSupport: Fragment(){

    /**
     * Holds the complaint fragment opened by the latest click; each click overwrites it.
     */
    lateinit var frag: Fragment
    lateinit var orders_complaint:Button
    lateinit var myAccount_complaint:Button
    lateinit var somethingelse_complaint:Button

    companion object {
        private val TAG = "Customer Support"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view:View = inflater.inflate(R.layout.customer_support, container, false)
        // The cast throws if the host activity is not an AppCompatActivity, and the !! below
        // throws if it has no support action bar.
        val aCompatActivity: AppCompatActivity = activity as AppCompatActivity
        val aCompatActionBar: ActionBar? =aCompatActivity.supportActionBar
        aCompatActionBar!!.setTitle(R.string.contact)
        orders_complaint = view.findViewById(R.id.orders)
        myAccount_complaint = view.findViewById(R.id.account)
        somethingelse_complaint = view.findViewById(R.id.somethingelse)

        orders_complaint.setOnClickListener(
            {
                frag = MailComplaint.newInstance("Issue with my Orders")
                // fragmentManager!! throws if the fragment is no longer attached when the button
                // is tapped.
                val fm: FragmentManager = fragmentManager!!
                // replace removes whatever fragment sits in R.id.container, and
                // addToBackStack("main") lets Back undo the swap and show this screen again.
                fm.beginTransaction().replace(R.id.container, frag).addToBackStack("main").commit()
            })
        myAccount_complaint.setOnClickListener(
            {
                frag = MailComplaint.newInstance("Issue with my Account")
                val fm: FragmentManager = fragmentManager!!
                fm.beginTransaction().replace(R.id.container,frag).addToBackStack("main").commit()
            })

        somethingelse_complaint.setOnClickListener(
            {
                frag = MailComplaint.newInstance("Issue with something else")
                val fm: FragmentManager = fragmentManager!!
                fm.beginTransaction().replace(R.id.container, frag).addToBackStack("main").commit()
            })

        return view
    }
}
