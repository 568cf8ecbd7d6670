/*
 * Shows a list of product variations as rows, each with an image, up to two attribute name and
 * value pairs, a package quantity and a price. Tapping a row pops the top back stack entry and
 * puts a product details screen for that variation's asin into the container. Every row is read
 * from the constructor's list by position. The shared array field is reassigned on each bind of a
 * row that has variation attributes, so it only ever holds the attributes of the row bound most
 * recently.
 */
package ecommerce.com.masikini.productdetails.amazon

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
import ecommerce.com.masikini.productdetails.ProductDetails
import ecommerce.com.masikini.productdetails.ProductUtilities
import ecommerce.com.masikini.retrofit.models.amazon.Variation
import ecommerce.com.masikini.retrofit.models.amazon.VariationAttribute

import java.text.NumberFormat
import java.util.ArrayList

class AmazonVariationAdapter(context: Context, data: ArrayList<Variation>, domain: String, provider: String) : RecyclerView.Adapter<AmazonVariationAdapter.ViewHolder>() {

    internal var context: Context
    internal var data: ArrayList<Variation>
    internal var domain : String
    internal var provider : String
    /**
     * Stays null until a row with variation attributes is bound, then holds that row's attributes.
     */
    internal var array : ArrayList<VariationAttribute>? = null
    /**
     * Uses the default locale's number format, so grouping separators depend on the device locale.
     */
    internal var formatter = NumberFormat.getNumberInstance()

    init {
        this.context = context
        this.data = data
        this.domain = domain
        this.provider = provider
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.amazon_variaton_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click handler reads data[position] with the position this row had when it was bound.
        holder.itemView.setOnClickListener{
            (context as FragmentActivity).supportFragmentManager.popBackStack()
            // A variation with a null asin throws here when tapped.
            val details = ProductDetails.newInstance(data[position].asin!!, provider, domain)
            (context as FragmentActivity).supportFragmentManager.beginTransaction().replace(R.id.container, details).commit()
        }

        //set product image
        if(data[position].mediumImage != null){
            // The placeholder is shown while the medium image loads, and fit with centerInside
            // scales it to the view without cropping.
            Picasso.get()
                .load(data[position].mediumImage!!.url)
                .placeholder(R.drawable.loadingimage)
                .fit()
                .centerInside()
                .into(holder.image)
        }
        else{
            // Loading the placeholder drawable itself replaces any image left on a recycled row.
            Picasso.get()
                .load(R.drawable.loadingimage)
                .fit()
                .centerInside()
                .into(holder.image)
        }
        if(data[position].variationAttributes != null){
            // The attribute JSON can be a single object or an array, and both are turned into a
            // list, so one object becomes a list of size one.
            if(data[position].variationAttributes!!.variationAttribute!!.isJsonObject){
                val att = ProductUtilities().variationAttObject(data[position].variationAttributes!!.variationAttribute!!)
                array = ArrayList(1)
                array!!.add(att!!)
            }
            else if(data[position].variationAttributes!!.variationAttribute!!.isJsonArray){
                array = ProductUtilities().variationAttArray(data[position].variationAttributes!!.variationAttribute!!)
            }
            // any other shape (JSON null or a primitive) has no attributes to show
            else{
                array = ArrayList()
            }

            //set variation attributes
            if(array!!.size > 0){
                // Only the first two attributes are shown, so with three attributes the third is
                // dropped.
                holder.variation1Label.setText(array!![0].name)
                holder.variation1.setText(array!![0].value)
                if(array!!.size > 1){
                    holder.variation2Label.setText(array!![1].name)
                    holder.variation2.setText(array!![1].value)
                }
                // a recycled row may still show a second attribute of the variation it showed before
                else{
                    holder.variation2Label.setText("")
                    holder.variation2.setText("")
                }
            }
        }

        //set variation quantity
        if(data[position].itemAttributes!!.packageQuantity != null){
            // A package quantity of 5 reads "5 in stock".
            holder.qty.text = "${data[position].itemAttributes!!.packageQuantity!!} in stock"
        }

        //set variation item price.
        if(data[position].price2.toString() == "0"){
            holder.price.text = "View Details"
        }
        else{
            // In a locale that groups with commas, 125000 shows as "UGX 125,000".
            holder.price.text = "UGX ${formatter.format(data[position].price2)}"
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each view lookup runs once, when the row is inflated, and is reused on every later bind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var image: ImageView = view.findViewById(R.id.grid_image)
        internal var qty: TextView = view.findViewById(R.id.qty)
        internal var price: TextView = view.findViewById(R.id.price)
        internal var variation1: TextView = view.findViewById(R.id.variation1)
        internal var variation2: TextView = view.findViewById(R.id.variation2)
        internal var variation1Label: TextView = view.findViewById(R.id.variation1_label)
        internal var variation2Label: TextView = view.findViewById(R.id.variation2_label)
    }

}
