/*
 * Lists the notifications stored in Realm, newest first, and lets the user delete them all.
 * onCreateView opens the default Realm and finds the views, and only then calls
 * setupNotificationsList, which needs empty, clear and linear already set. Setup copies each
 * stored row into a new object and closes the Realm, so the adapter works from a plain list.
 * clearData reopens the Realm when needed before deleting, and onDestroy closes it only if it is
 * still open.
 */
package ecommerce.com.masikini.nav.notifications

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.realmmodels.NotificationsModelNew
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import io.realm.Realm

class NotificationPanel : Fragment() {

    private var listView: RecyclerView? = null
    var notificationsModelArrayList: ArrayList<NotificationsModelNew> = ArrayList()
    lateinit var notificationsAdapter: NotificationsAdapter
    lateinit var linear: androidx.recyclerview.widget.LinearLayoutManager
    lateinit var realm: Realm
    lateinit var empty: TextView
    lateinit var clear: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val panelView: View = inflater.inflate(R.layout.notifications_panel, container, false)

        realm = Realm.getDefaultInstance()

        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.notifications)

        listView = panelView.findViewById(R.id.listView) as RecyclerView
        empty = panelView.findViewById(R.id.empty)
        linear = androidx.recyclerview.widget.LinearLayoutManager(context)

        clear = panelView.findViewById(R.id.button2)

        setupNotificationsList()

        clear.setOnClickListener { v -> clearData() }

        return panelView
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!realm.isClosed) {
            realm.close()
        }
    }

    private fun setupNotificationsList() {
        val results = realm.where(NotificationsModelNew::class.java).findAll()
        Log.e("notifications", "notifications count " + results.size)
        // The list outlives the view, so a view built again starts it afresh.
        notificationsModelArrayList.clear()
        if (results.size > 0) {
            // Newest entries first: walk the stored results backwards
            for (i in results.size - 1 downTo 0) {
                // Each field is forced with !!, so a stored row with a null title, message, date
                // or timestamp throws here. With rows r0, r1, r2, the list becomes r2, r1, r0.
                notificationsModelArrayList.add(NotificationsModelNew(results[i]?.notificationTitle!!, results[i]?.notificationMessage!!
                        , results[i]?.notificationDate!!, results[i]?.timeStamp!!))
            }
        } else {
            // When nothing is stored, the empty message shows and the clear button is hidden; the
            // adapter is still set, with an empty list.
            empty.visibility = View.VISIBLE
            clear.visibility = View.GONE
        }

        notificationsAdapter = NotificationsAdapter(context!!, notificationsModelArrayList)
        listView!!.layoutManager = linear
        listView!!.adapter = notificationsAdapter
        // After this close, any Realm use must reopen it, which clearData does first.
        realm.close()
    }

    private fun clearData() {

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }

        val results = realm.where(NotificationsModelNew::class.java).findAll()
        // With no stored rows, a click on clear does nothing.
        if (results.size > 0) {

            try {
                // Deleting the results needs an open write transaction, so the delete sits between
                // begin and commit.
                realm.beginTransaction()
                results.deleteAllFromRealm()
                realm.commitTransaction()

                // The on-screen list is emptied only after the commit succeeds; the clear button
                // stays as it is.
                notificationsModelArrayList.clear()
                notificationsAdapter.notifyDataSetChanged()
                empty.visibility = View.VISIBLE
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                MasikiniApplicationCore(context!!).showToast("Database transaction still in progress, please wait")
            }

        }

    }
}
