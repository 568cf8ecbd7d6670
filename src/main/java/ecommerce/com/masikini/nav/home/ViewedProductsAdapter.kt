/*
 * Shows recently viewed products as a row of thumbnails, each built from a stored CartModel, and
 * opens the product details screen when one is tapped. The list is used as passed in, and its size
 * is the item count.
 */
package ecommerce.com.masikini.nav.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.realmmodels.CartModel

class ViewedProductsAdapter(private val viewedItems: List<CartModel>, private val context: Context)
    : RecyclerView.Adapter<ViewedProductsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.recent_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Unlike the deal cards, the tap forwards the item's stored domain along with itemId and
        // provider. The context must be an Activity for the transition call that follows the
        // launch.
        holder.itemView.setOnClickListener {
            val activity = context as Activity
            val intent = Intent(context, ActivityDetails::class.java)
            intent.putExtra("itemId", viewedItems[position].itemId)
            intent.putExtra("provider", viewedItems[position].provider)
            intent.putExtra("domain", viewedItems[position].domain)
            context.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
        }

        try {
            // Images are scaled to 150 by 170 pixels. If the load throws an
            // IllegalArgumentException, the error is printed and the bind carries on without
            // loading a new image.
            Picasso.get().load(viewedItems[position].itemImage).resize(150, 170).into(holder.imgThumb)
        }catch (e: IllegalArgumentException){
            e.printStackTrace()
        }

    }

    override fun getItemCount(): Int {
        return viewedItems.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imgThumb: ImageView = view.findViewById(R.id.imgThumb)
    }
}
