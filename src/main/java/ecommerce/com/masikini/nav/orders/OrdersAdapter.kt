/*
 * Binds a list of order Results to order_item rows, showing a shortened item name, the item id, a
 * grouped UGX price, the image and the quantity. What a tap does depends on the incomplete flag.
 * When it is true, the tap shows the shared ProgressDialog and asks the network layer to revise
 * payment for that row's id. If the reply reports a true status, the amount and gettId value go to
 * CartUtils for payment selection. When the flag is false, the tap swaps an OrderTrackingDetails
 * fragment into the container. The word, title and price fields are adapter-wide scratch values
 * rewritten on every bind.
 */
package ecommerce.com.masikini.nav.orders

import android.app.ProgressDialog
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
import ecommerce.com.masikini.nav.cart.CartUtils
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.DecimalFormat
import java.text.NumberFormat
import java.text.ParseException
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrdersAdapter(
    internal var context: Context?,
    arrayList: List<Results>,
    var incomplete: Boolean,
    progressDialog: ProgressDialog
) : RecyclerView.Adapter<OrdersAdapter.ViewHolder>() {

    /**
     * Scratch values reused by every onBindViewHolder call; the lateinit ones are always assigned
     * inside the try before anything reads them.
     */
    lateinit var firstWord: String
    lateinit var secondWord: String
    var thirdWord: String = ""
    var finalTitle: String = ""
    var data: List<Results>
    var productPrice: String = ""
    /**
     * Shown while a payment revision request is running and hidden in both the success and failure
     * callbacks.
     */
    var progress: ProgressDialog = progressDialog

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        internal var productTitle: TextView
        internal var imageView: ImageView
        internal var productDescription: TextView
        internal var productPrice: TextView
        internal var orderStatus: TextView
        internal var itemQuantity: TextView

        init {
            //find views by id
            productTitle = view.findViewById(R.id.grid_text)
            imageView = view.findViewById(R.id.grid_image)
            productDescription = view.findViewById(R.id.description)
            productPrice = view.findViewById(R.id.price)
            orderStatus = view.findViewById(R.id.orderStatus)
            itemQuantity = view.findViewById(R.id.itemQuantity)
        }
    }

    init {
        this.data = arrayList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.order_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The status view is hidden for every row, whatever kind of order it holds.
        holder.orderStatus.visibility = View.GONE
        // build the title from the second, third and (if present) fourth word of the item name
        try {
            // Split into at most five parts and skip the first word, so "Apple iPhone 12 Pro Max
            // 256GB" gives the title "iPhone 12 Pro". A name of fewer than three words throws
            // here, and the row then shows the whole name.
            val arr = data[position].itemName!!.split(" ".toRegex(), 5).toTypedArray()
            firstWord = arr[1]
            secondWord = arr[2]
            // Reset to empty for a three-word name so a word left from an earlier row is not
            // reused; the title then ends in a space, so "Apple iPhone 12" becomes "iPhone 12 ".
            if (arr.size > 3) {
                thirdWord = arr[3]
            } else {
                thirdWord = ""
            }
            finalTitle = "$firstWord $secondWord $thirdWord"
        } catch (e: ArrayIndexOutOfBoundsException) {
            e.printStackTrace()
            // On a short name the whole name is used unchanged.
            finalTitle = data[position].itemName!!
        }

        //set finalTitle
        holder.productTitle.text = finalTitle
        holder.productDescription.text = "ID: " + data[position].itemId

        try {
            val numberFormat = NumberFormat.getNumberInstance(Locale.US)
            // US parsing turns "150000" into the number 150000 and back into "150000"; a value
            // with a fraction, such as "1500.5", stays "1500.5".
            productPrice = numberFormat.parse(data[position].itemCost.toString()).toString()
            val decimalFormat = DecimalFormat("#,###,###")

            // Groups thousands, so "150000" becomes "150,000". A fractional value, or one too big
            // for Int, makes parseInt throw, and the row shows the ungrouped string from the step
            // before.
            productPrice = decimalFormat.format(Integer.parseInt(productPrice).toLong())

        } catch (e: NumberFormatException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        //set price
        holder.productPrice.text = "UGX " + productPrice

        try {
            // Shows the loading image until the download finishes, then scales the picture to fit
            // and centres it inside the view.
            Picasso.get().load(data[position].itemImage).placeholder(R.drawable.loadingimage).fit()
                .centerInside().into(holder.imageView)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        holder.itemQuantity.text = "Quantity : " + data[position].itemQuantity
        holder.itemView.setOnClickListener {
            // With a null context the tap does nothing.
            context?.let {
                val masikiniApp = MasikiniApplicationCore(it)
                if (incomplete) {
                    //handle incomplete order
                    progress.show()
                    // The request is keyed by the row's id field, not its itemId.
                    val call = masikiniApp.masikiniNetworkCall.revisePayment(data[position].id!!)
                    call.enqueue(object : Callback<V2Response> {
                        override fun onResponse(
                            call: Call<V2Response>,
                            response: Response<V2Response>
                        ) {
                            progress.hide()
                            // The payment screen opens only when the body reports a true status;
                            // otherwise, or with no body, nothing more happens.
                            if (response.body()?.status == true) {
                                val jsonElement = response.body()?.results
                                val payment =
                                    masikiniApp.variationObject(jsonElement!!)
                                val utils = CartUtils()
                                utils.selectPaymentMethod(
                                    masikiniApp,
                                    it,
                                    payment?.amount?.toInt()!!,
                                    false,
                                    payment.gettId()!!
                                )
                            }
                        }

                        override fun onFailure(call: Call<V2Response>, t: Throwable) {
                            progress.hide()
                            try {
                                t.printStackTrace()
                                // Failures only give the internet-check toast; the list and the
                                // dialog state stay as they were.
                                masikiniApp.showToast(R.string.please_check_your_internet)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    })
                } else {
                    // The row's fields go to the tracking screen. The replace is put on the back
                    // stack under "main", so Back returns to this list. The cast requires the
                    // context to be a FragmentActivity.
                    val trackingDetails =
                        OrderTrackingDetails.newInstance(
                            data[position].itemId!!, data[position].itemName!!,
                            data[position].gettId()!!, data[position].provider!!, data[position].date!!,
                            data[position].domain, data[position].id
                        )
                    (context as FragmentActivity).supportFragmentManager.beginTransaction()
                        .replace(R.id.container, trackingDetails)
                        .addToBackStack("main")
                        .commit()
                }

            }
        }
    }

    override fun getItemCount(): Int {
        // The row count follows the list passed in at construction.
        return data.size
    }
}
