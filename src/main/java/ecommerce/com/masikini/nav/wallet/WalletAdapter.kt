package ecommerce.com.masikini.nav.wallet

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.WalletHistory
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

/**
 * Binds wallet history entries to cards; it reads the caller's list directly, so changes to it
 * need a notify call before they show.
 */
class WalletAdapter
(
        internal var context: Context,
        internal var data: ArrayList<WalletHistory>) : RecyclerView.Adapter<WalletAdapter.ViewHolder>() {

    // Provide a reference to the views for each data item

    inner class ViewHolder
    (view: View) : RecyclerView.ViewHolder(view) {
        internal var date: TextView
        internal var amount: TextView
        internal var type: TextView

        init {
            date = view.findViewById(R.id.date)
            type = view.findViewById(R.id.type)
            amount = view.findViewById(R.id.amount)
        }
    }

    // Create new views (invoked by the layout manager)

    override fun onCreateViewHolder(viewGroup: android.view.ViewGroup, viewType: Int): ViewHolder {
        // Create a new view.
        val v = LayoutInflater
                .from(viewGroup.context)
                .inflate(R.layout.wallet_history_card, viewGroup, false)
        return ViewHolder(v)
    }

    // Replace the contents of a view (invoked by the layout manager)
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.date.text = data[position].createdOn
        // Every entry needs a non-null amount and type, or binding throws; the amount is shown as
        // "UGX" plus the formatted value, with no space between.
        holder.amount.text = "UGX" + MasikiniApplicationCore(context).formatCash(data[position].amount!!)
        holder.type.text =  data[position].type!!
    }

    // Return the size of your dataset (invoked by the layout manager)
    override fun getItemCount(): Int {
        // One card per history entry; an empty list shows no cards.
        return data.size
    }


}
