/*
 * Shows up to four deals on the home screen as tappable cards with an image, a UGX price and, for
 * one provider, a discount label. The constructor trims the list once, and every later call reads
 * that trimmed list, so getItemCount and bind positions stay within it. onCreateViewHolder
 * inflates a card, and the ViewHolder finds its three views; onBindViewHolder fills them and sets
 * a tap that opens ActivityDetails for that deal.
 */
package ecommerce.com.masikini.nav.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.retrofit.models.Deal

import java.text.NumberFormat

class UKDealsAdapter(deals: List<Deal>, private val context: Context) : RecyclerView.Adapter<UKDealsAdapter.ViewHolder>() {

    /**
     * Starts empty; init replaces it with the deals given.
     */
    private var deals: List<Deal> = ArrayList()

    // At most the first four deals are shown
    init {
        // With seven deals, subList keeps indices 0 to 3; with three, the whole list is used as
        // given.
        if (deals.size > 4) {
            this.deals = deals.subList(0, 4)
        } else {
            this.deals = deals
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.home_deal, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The tap reads deals[position] with the position from this bind and passes itemId,
        // provider and an empty domain. It needs context to be an Activity so the slide transition
        // can be set after the launch.
        holder.itemView.setOnClickListener {
            val activity = context as Activity
            val intent = Intent(context, ActivityDetails::class.java)
            intent.putExtra("itemId", deals[position].itemId)
            intent.putExtra("provider", deals[position].provider)
            intent.putExtra("domain", "")
            context.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
        }

        val format = NumberFormat.getNumberInstance()
        // Zero fraction digits rounds the price to a whole number, so in a locale that groups by
        // commas 12345.6 shows as UGX 12,346.
        format.maximumFractionDigits = 0

        // Only ebayus deals write the discount, so 15 becomes "15% off"; other providers leave the
        // label's text as it was.
        if (deals[position].provider == "ebayus") {
            val discount: String = "${deals[position].discount}% off"
            holder.discount.text = discount
        }

        holder.price.text = "UGX ${format.format(deals[position].price_)}"

        Picasso.get().load(deals[position].image).into(holder.imgThumb)
    }

    override fun getItemCount(): Int {
        return deals.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgThumb: ImageView = view.findViewById(R.id.imgThumb)
        var discount: TextView = view.findViewById(R.id.discount)
        var price: TextView = view.findViewById(R.id.price)
    }
}
