/*
 * Shows car search results as cards and opens a car's details when one is tapped. The caller
 * supplies the result list and a shared progress bar. Each bind loads the car's image with
 * Picasso, formats the price in UGX, and builds a short summary from the first two specs. A tap
 * shows the progress bar, fetches that car's details through the core's network call, and replaces
 * the list with a CarDetails fragment when results come back. The progress bar is hidden again
 * whether the request succeeds or fails.
 */
package ecommerce.com.masikini.nav.cars

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.CarDetailsModel
import ecommerce.com.masikini.retrofit.models.CarSearchModel
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CarSearchAdapter(internal var data: ArrayList<CarSearchModel.CarSearchResult>,
                                internal var progress: ProgressBar) : RecyclerView.Adapter<CarSearchAdapter.ViewHolder>(){
    lateinit var masikiniCore: MasikiniApplicationCore
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.car_search_card, viewGroup, false)
        // A new core is created for every holder, and only the last one is kept; binding relies on
        // this field being set, which holds because RecyclerView creates a holder before it binds
        // one.
        masikiniCore = MasikiniApplicationCore(viewGroup.context)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, i: Int) {
        Picasso.get()
            .load(data[i].image)
            .placeholder(R.drawable.loadingimage)
            .fit()
            .centerInside()
            .into(holder.image)
        holder.title.text = data[i].title
        // The price is turned into a string first, because formatCash takes text.
        holder.price.text = "UGX ".plus(masikiniCore.formatCash(data[i].price_.toString()))
        // This needs at least two specs. If the list is null, StringBuilder writes "null" for each
        // missing part, giving "null || null || more...".
        holder.summary.text = StringBuilder().append(data[i].specs?.get(0)).append(" || ")
            .append(data[i].specs?.get(1)).append(" || more...").toString()
        // The listener keeps the position i it had when bound, so the tap reads that row's entry
        // from data.
        holder.itemView.setOnClickListener {
            progress.visibility =View.VISIBLE
            // A request is sent only when the car has an id, and the same id is passed on to the
            // details fragment.
            data[i].id?.let { id ->
                masikiniCore.masikiniNetworkCall.getCarDetails(id).enqueue(object: Callback<CarDetailsModel>{
                    override fun onResponse(call: Call<CarDetailsModel>, response: Response<CarDetailsModel>) {
                        progress.visibility =View.GONE
                        // If the body or its results are null, only the progress bar is hidden and
                        // the list stays on screen.
                        val result = response.body()?.results
                        if (result !=null){
                            // The details screen replaces R.id.container and goes on the "cars"
                            // back stack so Back returns to the list; the host must be a
                            // FragmentActivity. The answer may arrive after the user left the app,
                            // once state is saved.
                            val single = CarDetails.newInstance(result, id)
                            (holder.itemView.context as FragmentActivity).supportFragmentManager.beginTransaction()
                                .replace(R.id.container,single)
                                .addToBackStack("cars")
                                .commitAllowingStateLoss()
                        }
                    }

                    // Network or parsing errors hide the progress bar, log the error and ask the
                    // user to retry.
                    override fun onFailure(call: Call<CarDetailsModel>, t: Throwable) {
                        progress.visibility =View.GONE
                        t.printStackTrace()
                        masikiniCore.showToast(R.string.retry)
                    }

                })
            }
        }

    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var image: ImageView = view.findViewById(R.id.car_search_image)
        internal var title: TextView = view.findViewById(R.id.title)
        internal var price: TextView = view.findViewById(R.id.price)
        internal var summary: TextView = view.findViewById(R.id.summary)
    }

}
