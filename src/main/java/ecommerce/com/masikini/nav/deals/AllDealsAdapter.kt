/*
 * Shows deal categories as grid cells using the grid_item_allcategories layout, one cell per entry
 * in data. Only entries with a positive dealCount get a title, an image from their first deal and
 * a click handler. The click handler opens a DealsList for the whole list at the clicked position.
 * The context passed in must be a FragmentActivity for that click to work.
 */
package ecommerce.com.masikini.nav.deals

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.parcble.UKDealsResult

import java.util.ArrayList

class AllDealsAdapter(internal var context: Context, internal var data: ArrayList<UKDealsResult>) : RecyclerView.Adapter<AllDealsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.grid_item_allcategories, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {

        // A null dealCount throws here because of the !! operator.
        if (data[i].dealCount!! > 0) {

            holder.itemView.setOnClickListener {
                // DealsList receives the whole list plus the clicked position, not just this one
                // category.
                val dealsList = DealsList.newInstance(data, i)
                (context as FragmentActivity).supportFragmentManager.beginTransaction().replace(R.id.container, dealsList).addToBackStack("main").commit()
            }

            holder.productTitle.text = data[i].category

            // The category image is taken from its first deal
            try {
                // An empty _deals list throws IndexOutOfBoundsException, which is caught below, so
                // the cell gets no image. A null _deals throws NullPointerException, which this
                // block does not catch.
                Picasso.get().load(data[i]._deals!![0].image).placeholder(R.drawable.loadingimage).fit().centerInside().into(holder.imageView)
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }

        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var productTitle: TextView = view.findViewById(R.id.item) as TextView
        internal var imageView: ImageView = view.findViewById(R.id.image) as ImageView
    }


}
