/*
 * Shows notification records as RecyclerView rows with their title, message and date, and shows
 * the message through MasikiniApplicationCore.checkInternetDialog when a row is tapped. Rows are
 * inflated once per holder and then rebound to positions of arrayList, which also sets the item
 * count.
 */
package ecommerce.com.masikini.nav.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.realmmodels.NotificationsModelNew
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

class NotificationsAdapter(
    context: Context,
    notificationsModels: ArrayList<NotificationsModelNew>
) : RecyclerView.Adapter<NotificationsAdapter.ViewHolder>() {
    internal var context: Context = context
    lateinit var masikiniApplicationCore: MasikiniApplicationCore

    var arrayList: java.util.ArrayList<NotificationsModelNew> = arrayListOf()


    init {
        // The field refers to the caller's own list, so the caller's later edits change what gets
        // bound and counted.
        arrayList = notificationsModels
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.notification_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

         // Each bind replaces the shared field, so any row's click uses the most recently created
         // instance.
         masikiniApplicationCore = MasikiniApplicationCore(context = context)
        holder.notification_title.text = arrayList[position].notificationTitle
        holder.notification_body.text = arrayList[position].notificationMessage
        holder.notification_date.text = arrayList[position].notificationDate
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Position is captured at bind time; a null message throws here on tap.
                masikiniApplicationCore.checkInternetDialog(arrayList[position].notificationMessage!!)
            }

        })

    }

    override fun getItemCount(): Int {
        return arrayList.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The casts throw if an id is missing from notification_item or is not a TextView.
         */
        var notification_title = view.findViewById<View>(R.id.notification_title) as TextView
        var notification_body = view.findViewById<View>(R.id.notification_body) as TextView
        var notification_date = view.findViewById<View>(R.id.notification_date) as TextView

    }

}
