/*
 * Shows a list of variations in a vertical list whose rows are built by AmazonVariationAdapter.
 * newInstance puts the list, domain and provider into the fragment's arguments. onCreate reads
 * them back and onCreateView builds the adapter from them. The fragment has to be created through
 * newInstance, because data is lateinit and domain and provider are asserted non-null in
 * onCreateView.
 */
package ecommerce.com.masikini.productdetails.amazon

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.amazon.Variation

import java.util.ArrayList

class AmazonVariations : Fragment() {

    internal lateinit var data : ArrayList<Variation>
    internal var domain : String? = null
    internal var provider: String? = null
    internal lateinit var recycler : RecyclerView
    internal lateinit var adapter : AmazonVariationAdapter
    internal lateinit var layoutManager: LinearLayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // This is an unchecked cast of whatever was stored under "data" by newInstance.
            data = arguments!!.get("data") as ArrayList<Variation>
            domain = arguments!!.getString("domain")
            provider = arguments!!.getString("provider")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.amazon_variations, container, false)

        //set main activity title
        (activity as AppCompatActivity).supportActionBar!!.title = "Item Variations"

        //instantiate properties
        recycler = view.findViewById(R.id.recycler)
        //initialize adapter
        adapter = AmazonVariationAdapter(context!!, data, domain!!, provider!!)

        //initialize linear layout
        layoutManager = LinearLayoutManager(context)

        //set layout manager
        recycler.layoutManager = layoutManager

        //set adapter to recycler
        recycler.adapter = adapter

        return view
    }

    companion object {

        /**
         * domain may be null here, but onCreateView requires it to be non-null.
         */
        fun newInstance(data: ArrayList<Variation>, domain: String?, provider: String): AmazonVariations {
            val fragment = AmazonVariations()
            val args = Bundle()
            // The list is stored as a Serializable under the key "data", which onCreate reads
            // back.
            args.putSerializable("data", data)
            args.putString("domain", domain)
            args.putString("provider", provider)
            fragment.arguments = args
            return fragment
        }
    }
}
