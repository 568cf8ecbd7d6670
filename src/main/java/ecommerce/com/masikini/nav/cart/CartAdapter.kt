/*
 * Binds a list of Results to cart_item rows in one of two modes: with viewCart true it shows each
 * row's price and a quantity picker (the cart), and otherwise it hides both (the wishlist).
 * Tapping a row opens ActivityDetails for that item. Changing a quantity sends updateQty and then
 * moves the total shown in totalprice up or down by one unit price. The delete button asks for
 * confirmation, then removeItem calls the matching remove endpoint, drops the row, updates the
 * Config counters and recomputes the total from the server's reply. A single progressDialog field
 * is shared by both kinds of network call.
 */
package ecommerce.com.masikini.nav.cart

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.text.DecimalFormat

import pl.polak.clicknumberpicker.ClickNumberPickerView
import pl.polak.clicknumberpicker.PickerClickType

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartAdapter(private var data: ArrayList<Results>, internal var context: Context?, internal var viewCart: Boolean, internal var masikiniCore: MasikiniApplicationCore?, internal var activity: Activity?, internal var totalprice: TextView, internal var emptyCartView: RelativeLayout, internal var checkout_layout: LinearLayout) : RecyclerView.Adapter<CartAdapter.ViewHolder>() {
    /**
     * Overwritten on every bind with itemCost times itemQuantity. For example, cost "5000" and
     * quantity "3" give 15000. If either value fails to parse as an integer, the value left by the
     * previously bound row stays.
     */
    internal var subtotal = 0
    internal lateinit var priceFormatted: String


    /**
     * Each editQuantity or removeItem call replaces this field. Their callbacks hide or dismiss
     * whichever dialog the field holds at the time they run.
     */
    internal lateinit var progressDialog: ProgressDialog

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflator = LayoutInflater.from(parent.context)
        return ViewHolder(layoutInflator.inflate(R.layout.cart_item, parent, false))
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Log.e("size", data.size.toString())

        if (viewCart) {
            holder.productPrice.visibility = View.VISIBLE
            holder.quantity.visibility = View.VISIBLE
        } else {
            holder.productPrice.visibility = View.GONE
            holder.quantity.visibility = View.GONE
        }
        holder.productTitle.text = data[position].itemName
        holder.productDescription.text = "ID: ${data[position].itemId}"

        // A null itemCost resets subtotal to 0. That is formatted as "0", not as "No price".
        try {
            if (data[position].itemCost != null) {
                val item = data[position]
                subtotal = item.itemCost.toString().toInt() * item.itemQuantity.toString().toInt()
            } else {
                subtotal = 0
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
        }
        var formatter = DecimalFormat("#,###,###")
        try {
            priceFormatted = formatter.format(subtotal)
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            priceFormatted = "No price"
        }
        // The listener captures position at bind time and casts context to Activity. The
        // "fromWishlist" extra is added only in wishlist mode.
        holder.itemView.setOnClickListener { _ ->
            val activity: Activity = context as Activity
            val intent = Intent(context, ActivityDetails::class.java)
            intent.putExtra("itemId", data[position].itemId)
            intent.putExtra("provider", data[position].provider)
            intent.putExtra("domain", data[position].domain)
            if (!viewCart)
                intent.putExtra("fromWishlist", true)
            Log.e("viewwish", "" + viewCart)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
        }
        if (viewCart) {
            try {
                holder.quantity.setPickerValue(data[position].itemQuantity.toString().toFloat(), false)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
            // Only real value changes trigger an update. The unit cost is passed as currentPrice,
            // which is 0 when itemCost is missing or not an integer. The click type is passed too,
            // so editQuantity can shift the total by one unit price.
            holder.quantity.setClickNumberPickerListener { previous, current, pickerClickType ->
                Log.e(TAG, "current $current previous $previous picker $pickerClickType")
                if (current != previous) {
                    val currentPrice = data[position].itemCost?.toIntOrNull() ?: 0
                    // The `!!` throws if the row has no id, because updateQty needs that row id.
                    val id = data[position].id!!
                    editQuantity(position, current, id, previous, holder.quantity, currentPrice, pickerClickType)
                }
            }
            // Shows the unit cost, not the line subtotal. For example, "5000" becomes "UGX 5,000".
            holder.productPrice.text = data[position].itemCost?.toIntOrNull()?.let { "UGX ${formatter.format(it)}" } ?: "No price"
        }

        if (data[position].itemImage!!.contains("http")) {
            Picasso.get().load(data[position].itemImage).placeholder(R.drawable.loadingimage).fit().centerInside().into(holder.imageView)
        } else {
            val imageurl = "http:" + data[position].itemImage
            Picasso.get().load(imageurl).placeholder(R.drawable.loadingimage).fit().centerInside().into(holder.imageView)
        }
        holder.delete.tag = position
        // On the dialog the positive button is labelled "No" and only dismisses, while the
        // negative "Yes" button removes the item. An IndexOutOfBoundsException from a stale
        // position is caught and reported as a failed delete. When context is null the builder is
        // null.
        holder.delete.setOnClickListener(View.OnClickListener { _ ->
            val builder: AlertDialog.Builder?
            builder = if (context != null) AlertDialog.Builder(context!!) else null
            builder?.setMessage(if (viewCart) "Remove item from cart" else "Remove item from wishlist")
                    ?.setCancelable(false)
                    ?.setPositiveButton("No") { dialog, _ -> dialog.dismiss() }
                    ?.setNegativeButton("Yes") { dialog, _ ->
                        try {
                            removeItem(data[position].itemId!!, data[position].id!!, position)
                            dialog.dismiss()
                        } catch (e: IndexOutOfBoundsException) {
                            e.printStackTrace()
                            dialog.dismiss()
                            masikiniCore!!.showToast("Delete failed. please try again")
                        }
                    }
            masikiniCore!!.buildDialogButton(context, builder)
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks each child view up once when the holder is created. Binds then reuse those references.
     */
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var productTitle: TextView
        internal var imageView: ImageView
        internal var productDescription: TextView
        internal var productPrice: TextView
        internal var delete: ImageButton
        internal var quantity: ClickNumberPickerView

        init {
            productTitle = itemView.findViewById<View>(R.id.grid_text) as TextView
            imageView = itemView.findViewById<View>(R.id.grid_image) as ImageView
            productDescription = itemView.findViewById<View>(R.id.description) as TextView
            productPrice = itemView.findViewById<View>(R.id.price) as TextView
            quantity = itemView.findViewById<View>(R.id.itemQuantity) as ClickNumberPickerView
            delete = itemView.findViewById<View>(R.id.delete_button) as ImageButton
        }
    }

    /**
     * Reads the current total from the text already in totalprice rather than summing data. On
     * success it adds or subtracts currentPrice once, which assumes each picker click changes the
     * quantity by one unit.
     */
    private fun editQuantity(position: Int, quantity: Float, rowId: String, previous: Float, picker: ClickNumberPickerView, currentPrice: Int, pickerClickType: PickerClickType) {
        progressDialog = ProgressDialog(context)
        progressDialog.setMessage("Updating item quantity")
        progressDialog.show()

        //get current total before any update
        var prevAmount = totalprice.text.toString().replace("[^0-9]".toRegex(), "").toInt()

        // prevAmount was read from the total view by keeping only digits, so "UGX 30,000" (or
        // "UGX 30.000" where the locale groups with dots) gives 30000.
        Log.e(TAG, " id : " + masikiniCore!!.getPref("username") + " rowid : " + rowId)
        // The quantity is sent as Float text, so 3 goes out as "3.0". The username and token come
        // from stored preferences.
        val call = masikiniCore!!.masikiniNetworkCall.updateQty(masikiniCore!!.getPref("username"), rowId, quantity.toString(), masikiniCore!!.getPref("token"))
        call.enqueue(object : Callback<V2Response> {
            override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                progressDialog.hide()
                try {
                    Log.e(TAG, " message : " + response.body()!!.message)
                    // A false status counts as rejection. A null body or null status throws
                    // instead, and the catch below swallows it, so neither the picker nor the
                    // total changes.
                    if (response.body()!!.status!!.not()) {
                        // update rejected: show the reason and restore the previous quantity
                        masikiniCore!!.showToast(response.body()!!.message!!)
                        picker.setPickerValue(previous, false)
                        Log.e(TAG, "call : " + call.request().url())
                    } else {
                        masikiniCore!!.showToast("Quantity updated")
                        // The click type is compared by name, and only "LEFT" subtracts. For
                        // example, a total of 30000 with a unit price of 5000 and a LEFT click
                        // becomes "UGX 25,000". Any other type adds the unit price.
                        if (pickerClickType.toString() == "LEFT") {
                            prevAmount -= currentPrice
                        } else {
                            prevAmount += currentPrice
                        }

                        //format the amount with commas
                        val formatter = DecimalFormat("#,###,###")
                        totalprice.text = "UGX " + formatter.format(prevAmount)

                        // The new quantity is stored as Float text, such as "3.0". A later bind
                        // parses it back with toFloat for the picker.
                        data[position].itemQuantity = quantity.toString()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A network failure restores the picker to its previous value. The total was never
            // changed, so nothing else needs undoing.
            override fun onFailure(call: Call<V2Response>, t: Throwable) {
                try {
                    masikiniCore!!.showToast(R.string.retry)
                    picker.setPickerValue(previous, false)
                    progressDialog.hide()
                } catch (n: NullPointerException) {
                    n.printStackTrace()
                }

            }
        })

    }

    /**
     * The cart endpoint takes the row id, while the wishlist endpoint takes the item id. Which one
     * is used follows viewCart.
     */
    fun removeItem(itemID: String, rowId: String, position: Int) {
        progressDialog = ProgressDialog(context)
        if (viewCart)
            progressDialog.setMessage("Removing from cart...")
        else
            progressDialog.setMessage("Removing from wishlist...")

        progressDialog.show()

        // call stays null if building the request threw. The `call!!` below then throws, and the
        // outer catch dismisses the dialog and shows "Error: Delete failed".
        var call: Call<V2Response>? = null
        if (viewCart) {
            try {
                call =
                        masikiniCore!!.masikiniNetworkCall.remove_cart_item(masikiniCore!!.getPref("username"), rowId, masikiniCore!!.getPref("token"))
            } catch (e: Exception) {
                e.printStackTrace()
                masikiniCore!!.showToast("Connection Error")
            }

        } else {
            try {
                call = masikiniCore!!.masikiniNetworkCall.remove_wishlist_items(masikiniCore!!.getPref("username"), itemID, masikiniCore!!.getPref("token"))
            } catch (e: Exception) {
                e.printStackTrace()
                masikiniCore!!.showToast("Connection Error")
            }

        }
        try {
            call!!.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    progressDialog.dismiss()
                    // Only an explicit true status counts as success. A null body falls through to
                    // the else branch and its default message.
                    if (response.body()?.status == true) {
                        if (viewCart)
                            // Decrements the cart or wishlist count in Config to match the removed
                            // item.
                            Config.cartCount = Config.cartCount - 1
                        else
                            Config.wishCount = Config.wishCount - 1

                        // Removes by the position captured when the row was bound.
                        // notifyDataSetChanged then rebinds every row, so each listener captures
                        // its new position.
                        data.removeAt(position)
                        notifyDataSetChanged()

                        // The server returns the remaining items with its reply. These, passed
                        // through variationArray, drive the new total instead of the local list.
                        val array: ArrayList<Results>? = masikiniCore!!.variationArray(response.body()!!.results!!)
                        try {
                            // Invalidates the options menu after the Config counters have changed.
                            // A null array or null result inside this block is caught as a
                            // NullPointerException.
                            activity?.invalidateOptionsMenu()
                            CartUtils().calcTotal(array, totalprice)
                            // An empty remaining list hides the checkout layout and shows the
                            // empty-cart view.
                            if (array!!.size == 0) {
                                checkout_layout.visibility = View.GONE
                                emptyCartView.visibility = View.VISIBLE
                            }
                        } catch (n: NullPointerException) {
                            n.printStackTrace()
                        }

                        Toast.makeText(context, if (viewCart) "Item removed from cart" else "Item removed from wishlist", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, response.body()?.message ?: "Error: Delete failed", Toast.LENGTH_LONG).show()
                    }
                }

                // The network-error toast is shown only when both masikiniCore and context are
                // present. The dialog is dismissed either way.
                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        progressDialog.dismiss()
                        if (masikiniCore != null) {
                            val ct = context ?: return
                            val networkError = ct.getString(R.string.please_check_your_internet)
                            masikiniCore!!.showToast(networkError)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            progressDialog.dismiss()
            masikiniCore!!.showToast("Error: Delete failed")
        }

    }

    /**
     * A shared log tag for the Log calls in this adapter, used in both cart and wishlist mode.
     */
    companion object {
        private var TAG = "wishlist adapter"
    }
}
