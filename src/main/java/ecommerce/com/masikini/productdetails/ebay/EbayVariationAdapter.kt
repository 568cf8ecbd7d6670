/*
 * Shows one spinner per eBay variation name, each offering "No Selection" plus that name's values.
 * Each selection first runs getImage, which may push a matching picture to ProductDetails. Then
 * findMatch stores the choice in variationString at the row's index, joins all slots into one key
 * and compares it with each varCombinations key. A match sends that combination's VarList to
 * productDetails.setDetails, and no match calls setUnavailable. variationString and
 * productVariations are shared by every row and keep earlier selections, so each key reflects the
 * current choice in all spinners.
 */
package ecommerce.com.masikini.productdetails.ebay

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ProductDetails
import ecommerce.com.masikini.retrofit.models.ebay.NameValueListItem
import ecommerce.com.masikini.retrofit.models.ebay.Results
import ecommerce.com.masikini.retrofit.models.ebay.VarList

class EbayVariationAdapter(
    internal var productDetails: ProductDetails,
    internal var data: Results
) : RecyclerView.Adapter<EbayVariationAdapter.ViewHolder>() {
    internal var variationsList: List<NameValueListItem>? = data.variations?.variationSpecificsSet?.nameValueList
    internal var varCombinations: HashMap<String, VarList>? = data.varCombinations
    /**
     * One slot per variation name, indexed by adapter position; slots stay null until their
     * spinner reports a selection.
     */
    internal var variationString: Array<String?>? = arrayOfNulls<String>(variationsList!!.size)
    /**
     * Maps each variation name to its selected text and is passed whole to setDetails.
     */
    internal var productVariations = HashMap<String, String>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.ebay_variaton_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder : ViewHolder, position : Int) {
        val list = ArrayList<String?>()
        // Index 0 is a placeholder, so a spinner starts with no real value; if chosen, its text
        // still enters the combination key.
        list.add("No Selection")
        holder.variation1Label.text = variationsList?.get(position)?.name?:""

        for (str in variationsList?.get(position)?.value!!) {
            list.add(str)
        }

        val adapter = ArrayAdapter(productDetails.context!!, R.layout.spinner_center, list)

        holder.spinner.adapter = adapter

        holder.spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View,
                pos: Int, id: Long) {
                    // The image is looked up first so its URL can go to setDetails along with the
                    // matched combination.
                    var temp =getImage(holder.spinner)
                    findMatch(holder.spinner,position,temp)

            }
            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }
    }



    override fun getItemCount(): Int {
        // Counts the same list that variationsList reads, so positions index it directly.
        return data.variations!!.variationSpecificsSet?.nameValueList!!.size
    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var variation1Label = view.findViewById<View>(R.id.var_name) as TextView
        internal var spinner = view.findViewById<View>(R.id.var_spinner) as Spinner
    }

    private fun findMatch(spinner : Spinner,finalB :Int,image : String) {

        // Keyed by variation name, so a later choice in the same row replaces the earlier one.
        productVariations[variationsList!![finalB].name.toString()]=spinner.selectedItem.toString()

        try {
            var varlist: VarList?=null
            var valAvailable = false
            val variationMap = mutableMapOf<String,String>()

            if(spinner.selectedItem.toString()!=null){
                try {
                    // Quotes become spaces here, and those spaces are removed when the key is
                    // built below.
                    variationString!![finalB]= spinner.selectedItem.toString().replace('"',' ')

                } catch (e : NullPointerException){
                    e.printStackTrace()
                }catch (e:IndexOutOfBoundsException){
                    e.printStackTrace()
                }
            }
            // Join the selections of all spinners into the combination key
            var temp =""
            for(item in variationString!!){
                // For selections "Red" and "Large" this builds "Red_Large_"; an untouched slot
                // contributes "null_".
                temp+="$item"+"_"
            }

            val final_string=temp.replace(" ","")
            Log.e("final string", final_string)

            for (item in varCombinations!!.keys){
                // The appended underscore lines up with the trailing underscore left by the join
                // loop; spaces are not stripped from this side.
                val itemKey= item.replace('"',' ')+"_"
                if (itemKey == final_string){
                    valAvailable=true
                    // Only the last matching key is kept, under the fixed entry "true".
                    variationMap["true"]= item
                    Log.e("Varlist ", varCombinations!![item].toString())
                }

            }




            if(valAvailable) {
                varlist = varCombinations!![variationMap["true"]!!]
                productDetails.setDetails(varlist!!,data,image,final_string,productVariations)
                Log.e("variations ", "${productVariations.toString()}")
                Log.e("name ", "${variationMap["true"]}"+"\n"+varlist.toString())
            }else{
                productDetails.setUnavailable()
            }

        } catch (e : NullPointerException){
            e.printStackTrace()
        }
    }

    /**
     * Scans every picture set and keeps the first URL of the last entry whose value equals the
     * selected text; returns "" when none matches, and only a non-empty URL updates the product
     * image.
     */
    private fun getImage(spinner: Spinner): String {
        var image = ""
        try {
            data.variations?.pictures!!.iterator().forEach { it ->
                it.variationSpecificPictureSet!!.forEach {
                    if (spinner.selectedItem.toString() == it.variationSpecificValue)
                        image  = it .pictureURL?.get(0)!!

                }
            }
        } catch (e : NullPointerException){
            e.printStackTrace()
        }catch (e:IndexOutOfBoundsException){
            e.printStackTrace()
        }
         if (image!="") {
             productDetails.setVariationImage(image)
         }

        return image
    }


}
