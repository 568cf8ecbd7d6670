/*
 * Shows an array of deals as RecyclerView rows, each with a title, a price in UGX, an optional
 * discount label and an image loaded by Picasso. onCreateViewHolder picks one of two layouts from
 * showGrid, and ViewHolder looks up the four child views once per inflated row. onBindViewHolder
 * then fills them for a position and sets a click that opens the details screen with that deal's
 * item id and provider. Both layouts are expected to contain all four view ids, since each lookup
 * is cast to a non-null type.
 */
package ecommerce.com.masikini.nav.deals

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

import java.text.DecimalFormat

class DealsAdapter(internal var context: Context, private val deals: Array<Deal>, internal var showGrid: Boolean) : RecyclerView.Adapter<DealsAdapter.ViewHolder>() {
    /**
     * Overwritten on every bind and read right after, so it only ever holds the price of the row
     * bound most recently.
     */
    internal lateinit var priceFormatted: String


    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view: View
        // showGrid is fixed at construction, so every row uses the same layout: deal_item when
        // true, search_item_list when false.
        if (showGrid)
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.deal_item, viewGroup, false)
        else
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.search_item_list, viewGroup, false)


        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A new listener is set on each bind, replacing the one left on a recycled row; context is
        // cast to Activity here so the slide transition can be applied.
        holder.itemView.setOnClickListener {
            val activity = context as Activity
            val intent = Intent(context, ActivityDetails::class.java)
            intent.putExtra("itemId", deals[position].itemId)
            intent.putExtra("provider", deals[position].provider)
            intent.putExtra("domain", "")
            context.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)

        }
        // Groups digits by thousands, for example 1500000 becomes "1,500,000".
        val format = DecimalFormat("#,###,###")
        try {
            // price_ is turned into text and parsed as an Int, so a value such as "1500.5" or one
            // beyond Int range throws and the row shows "UGX 0".
            priceFormatted = format.format(Integer.parseInt(deals[position].price_.toString()))

        } catch (e: NumberFormatException) {
            e.printStackTrace()
            priceFormatted = "0"
        }


        holder.productTitle.text = deals[position].title
        // Only "ebayus" deals get a discount label; for other providers the discount view's text
        // is left unchanged.
        if (deals[position].provider == "ebayus")
            holder.discount.text = deals[position].discount.toString() + "% off"
        holder.productPrice.text = "UGX " + priceFormatted
        // The loading image shows until the download finishes; fit() scales to the view's size and
        // centerInside() keeps the whole image visible.
        Picasso.get().load(deals[position].image).placeholder(R.drawable.loadingimage).fit().centerInside().into(holder.imageView)

    }

    override fun getItemCount(): Int {

        return deals.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var productTitle: TextView
        internal var productPrice: TextView
        internal var discount: TextView
        internal var imageView: ImageView

        init {
            productTitle = view.findViewById<View>(R.id.grid_text) as TextView
            productPrice = view.findViewById<View>(R.id.price) as TextView
            discount = view.findViewById<View>(R.id.discount) as TextView
            imageView = view.findViewById<View>(R.id.grid_image) as ImageView

        }
    }
}
