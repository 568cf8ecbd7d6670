/*
 * Binds the subcategory list to grid cells built from sub_category_item, each showing an entry's
 * title and an image that Picasso loads from its url. SubCategories hands in its own productList.
 * Replacing that list's contents and calling notifyDataSetChanged is how new results reach the
 * grid.
 */
package ecommerce.com.masikini.nav.categories

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.Results

class SubcategoriesAdapter(private val context: Context, internal var data: ArrayList<Results>): BaseAdapter() {

    internal var productResult = Results()

    /**
     * The count follows the shared list as it changes. After the fragment clears and refills it,
     * the next layout pass reads the new size.
     */
    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        productResult  = data[position]

        val holder: ViewHolder
        var convertView = convertView

        // A null convertView means no cell is available for reuse, so views are inflated and their
        // lookups cached in the tag. Otherwise the cached holder is taken back from the tag.
        if (convertView == null) {
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


            holder = ViewHolder()
            val view = View(context)
            convertView = inflater.inflate(R.layout.sub_category_item, null)
            holder.productTitle = convertView!!.findViewById(R.id.item) as TextView
            holder.imageView = convertView.findViewById(R.id.image) as ImageView

            convertView.tag = holder
        } else
            holder = convertView.tag as ViewHolder

        holder.productTitle!!.text = data[position].title

        // Spaces in image URLs have to be encoded before loading
        Picasso.get().load(data.get(position).url?.replace(" ","%20")  ).placeholder(R.drawable.loadingimage).fit().centerInside().into(holder.imageView)

        return convertView
    }

    class ViewHolder {
        var productTitle: TextView? = null
        var imageView: ImageView? = null
    }
}
