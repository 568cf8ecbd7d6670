/*
 * Binds a list of ItemModel search results to RecyclerView rows, inflating either a grid card or a
 * list row depending on showGrid. Each bind fills in the title, origin label, price, discount,
 * struck-through old price, prime badge and image. It also sets a click handler that opens
 * ActivityDetails with the item's id, provider and domain. priceFormatted and finalTitle are
 * adapter fields shared by every bind, so each bind sets them before reading them. The context
 * must be an Activity, because clicks cast it to one to apply the transition animation.
 */
package ecommerce.com.masikini.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.realmmodels.ItemModel
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.DecimalFormat

class SearchAdapter(private val context: Context, internal var data: ArrayList<ItemModel>, private val showGrid: Boolean) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {
    internal val TAG = "Search"
    private var priceFormatted: String? = null
    private var finalTitle: String? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        var view: View
        // Both layouts must define every id the ViewHolder looks up, since one holder class serves
        // both modes.
        if (showGrid) {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.search_item, viewGroup, false)
        } else {
            view = LayoutInflater.from(viewGroup.context).inflate(R.layout.search_item_list, viewGroup, false)
        }

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The extras are sent under the keys itemId, provider and domain, using the position from
        // this bind.
        holder.itemView.setOnClickListener {
            val activity = context as Activity
            val intent = Intent(context, ActivityDetails::class.java)
            intent.putExtra("itemId", data[position].productID)
            intent.putExtra("provider", data[position].productProvider)
            intent.putExtra("domain", data[position].domain)
            context.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
        }

        try {
            // If the flag is null, the !! throws and the catch leaves the badge visibility as it
            // was.
            val eligibleForPrime = data[position].eligibleForPrime!!
            if (eligibleForPrime == true) {
                holder.hasPrime.visibility = View.VISIBLE
            } else {
                holder.hasPrime.visibility = View.GONE
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            holder.hasPrime.setOnClickListener { MasikiniApplicationCore(context).showToast("Masikini prime, this product will be delivered in 5 - 10 days") }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            finalTitle = data[position].productTitle
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            holder.productTitle.text = finalTitle
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Groups digits by three and drops any fraction, so 1234567 becomes 1,234,567.
        val format = DecimalFormat("#,###,###")
        try {
            // Concatenating with "" turns a null price into "null", which fails toInt. So a
            // missing price, or a non-integer one such as "12.5", becomes "0" and is later shown
            // as Click to view price.
            priceFormatted = format.format(("" + data[position].productPrice).toInt())
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            priceFormatted = "0"
        }

        try {
            // Providers are matched ignoring case, and any other value leaves the description
            // unchanged. A null provider throws here, and the outer catch then skips the price,
            // discount, old price and image as well.
            if (data[position].productProvider!!.equals("ebayus", ignoreCase = true)) {
                holder.productDescription.text = "From USA"
            } else if (data[position].productProvider!!.equals("amazon", ignoreCase = true)) {
                try {
                    holder.productDescription.text = "From USA"
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            } else if (data[position].productProvider!!.equals("amazonuk", ignoreCase = true)) {
                try {
                    holder.productDescription.text = "From UK"
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            } else if (data[position].productProvider!!.equals("tmall", ignoreCase = true)) {
                holder.productDescription.text = "From China"
            } else if (data[position].productProvider!!.equals("taobao", ignoreCase = true)) {
                holder.productDescription.text = "From China"
            } else if (data[position].productProvider!!.equals("ebayuk", ignoreCase = true)) {
                holder.productDescription.text = "From UK"
            }

            // A real price of zero also formats as "0" and takes this branch.
            if (priceFormatted!!.equals("0", ignoreCase = true)) {
                holder.productPrice.text = "Click to view price"
            } else {
                holder.productPrice.text = "UGX " + priceFormatted!!
            }

            if (data[position].savePercent != null) {
                holder.savedPercent.text = data[position].savePercent + "% Off"
            }

            try {
                var value = "" + data[position].oldPrice
                var doubleValue = value.toDouble()
                value = "" + data[position].productPrice
                doubleValue += value.toDouble()
                holder.productOldPrice.text = "UGX " + format.format(doubleValue)
                holder.productOldPrice.paintFlags = holder.productOldPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // One fixed thumbnail URL is replaced by the bundled loading image. Any other URL
            // loads asynchronously with that image as its placeholder, scaled to fit inside the
            // ImageView. A null URL throws at the !!.
            if (data[position].productImageURL!!.equals("http://thumbs1.ebaystatic.com/pict/04040_0.jpg", ignoreCase = true)) {
                Picasso.get().load(R.drawable.loadingimage).fit().centerInside().into(holder.imageView)
            } else {
                Picasso.get().load(data[position].productImageURL).placeholder(R.drawable.loadingimage).fit().centerInside().into(holder.imageView)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up the row's views once per inflated view, so later binds reuse them instead of
     * searching the layout again.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var productTitle: TextView
        internal var imageView: ImageView
        internal var productDescription: TextView
        internal var productPrice: TextView
        internal var productOldPrice: TextView
        internal var savedPercent: TextView
        internal var hasPrime: ImageView

        init {
            productTitle = view.findViewById(R.id.grid_text)
            imageView = view.findViewById(R.id.grid_image)
            productDescription = view.findViewById(R.id.description)
            productPrice = view.findViewById(R.id.price)
            productOldPrice = view.findViewById(R.id.oldPrice)
            savedPercent = view.findViewById(R.id.savePercent)
            hasPrime = view.findViewById(R.id.hasPrime)
        }
    }
}
