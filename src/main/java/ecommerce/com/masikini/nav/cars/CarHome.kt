/*
 * Builds a four-level car search form of make, model, lowest price and highest price, each a
 * spinner filled from an options request made through masikiniCore's network call. Choosing a make
 * loads its models, and choosing a model loads its two price lists; each choice first resets the
 * spinners below it to a single placeholder. Every fetched list gets its placeholder appended as
 * its last entry and is shown with that entry selected, so the last position means "nothing
 * chosen" everywhere. Search turns each placeholder into an empty string, runs carSearch and swaps
 * the container to a CarSearch fragment. Answers for a make or model that is no longer selected
 * are dropped.
 */
package ecommerce.com.masikini.nav.cars

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.ProgressBar
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import ecommerce.com.masikini.R
import ecommerce.com.masikini.retrofit.models.CarOptionsModel
import ecommerce.com.masikini.retrofit.models.CarSearchModel
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CarHome : Fragment() {
    /**
     * Cached across onCreateView calls, so inflation, view lookups and the first load happen once,
     * and a return from the back stack shows the same spinners with their selections.
     */
    internal var view: View? = null

    internal var masikiniCore: MasikiniApplicationCore? = null
    internal lateinit var searchButton: Button
    internal lateinit var refreshButton: Button
    internal lateinit var spinner1: Spinner
    internal lateinit var spinner2: Spinner
    internal lateinit var spinner3: Spinner
    internal lateinit var spinner4: Spinner
    internal lateinit var progress: ProgressBar





    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as AppCompatActivity).supportActionBar!!.title = "Cars"

        // Later calls, such as coming back from the search results, skip this block and return the
        // cached view unchanged.
        if (view == null) {
            view = inflater.inflate(R.layout.cars_home, container, false)

            spinner1 = view!!.findViewById(R.id.spinner1)
            spinner2 = view!!.findViewById(R.id.spinner2)
            spinner3 = view!!.findViewById(R.id.spinner3)
            spinner4 = view!!.findViewById(R.id.spinner4)
            progress = view!!.findViewById(R.id.progress)
            searchButton = view!!.findViewById(R.id.search)
            refreshButton = view!!.findViewById(R.id.refresh)

            // Supplies the network calls and retry toasts used by every request below.
            masikiniCore = MasikiniApplicationCore(context!!)

            // Needs every lateinit field above to be assigned first, because getMakes touches the
            // button, the progress bar and all four spinners.
            getMakes()

            searchButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    search()
                }
            })

            refreshButton.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    getMakes()
                }
            })
        }

        return view
    }


    /**
     * Refresh takes this same path, so it discards any chosen make, model and prices and disables
     * search until a make is picked again.
     */
    private fun getMakes() {
        searchButton.setClickable(false)
        searchButton.isEnabled = false
        progress.visibility = View.VISIBLE
        initSpinners()
        // With no make or model in the query only the make list of the answer is read.
        val carOptionModel = masikiniCore?.masikiniNetworkCall
            ?.getCarOptions("https://www.autotrader.co.uk/json/search/options?advertising-location=at_cars&price-search-type=total-price&postcode=E17AA")

        carOptionModel?.enqueue(object : Callback<CarOptionsModel> {
            override fun onResponse(call: Call<CarOptionsModel>, response: Response<CarOptionsModel>) {
                progress.visibility = View.GONE
                val makesLists = response.body()?.results?.options?.make
                Log.e(TAG, "car response makes" + makesLists)
                // If the body or list is missing, spinner1 keeps the placeholder from
                // initSpinners, and the listener below is still attached.
                if (makesLists != null) {
                    // Appended last so setupSpinner selects it: with 40 makes the list has 41
                    // entries and position 40 is the placeholder.
                    makesLists.add(CarOptionsModel.CarOptionListItem("Make"))
                    setupSpinner(spinner1, makesLists)
                }

                // The listener also fires for the initial placeholder selection, which takes the
                // early return and keeps search disabled.
                spinner1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?,
                        view: View?,
                        i: Int,
                        l: Long
                    ) {
                        (view as? CheckedTextView)?.setTextColor(resources.getColor(R.color.black))

                        // Resetting the lower spinners before anything else means a model or price
                        // list from the previous make can never stay paired with a new one.
                        initSpinner("Model (Any)", spinner2)
                        initSpinner("Price From (Any)", spinner3)
                        initSpinner("Price To (Any)", spinner4)

                        // The last entry is the placeholder, so nothing can be searched yet
                        if (adapterView != null){
                            val adapter = adapterView.adapter
                            if (adapter != null && i == adapter.count - 1){
                                searchButton.setClickable(false)
                                searchButton.isEnabled = false
                                return
                            }
                        }
                        // A real make is enough to search; model and prices are optional.
                        searchButton.setClickable(true)
                        searchButton.isEnabled = true


                        // The raw uriValue is passed; getModels does the URL encoding.
                        getModels(
                            (adapterView?.selectedItem as CarOptionsModel.CarOptionListItem).uriValue!!
                        )

                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }
            }

            // On failure the spinners stay at their placeholders and search stays disabled until
            // refresh succeeds.
            override fun onFailure(call: Call<CarOptionsModel>, t: Throwable) {
                progress.visibility = View.GONE
                t.printStackTrace()

                masikiniCore?.showToast(R.string.retry)
            }
        })


    }

    /**
     * The make is URL-encoded as UTF-8 before being appended, so spaces or symbols in its uriValue
     * stay inside the make parameter.
     */
    private fun getModels(make: String) {
        progress.visibility = View.VISIBLE
        val modelsCall = masikiniCore?.masikiniNetworkCall
            ?.getCarOptions("https://www.autotrader.co.uk/json/search/options?advertising-location=at_cars&price-search-type=total-price&postcode=E17AA&make=" + URLEncoder.encode(make, "UTF-8"))

        modelsCall?.enqueue(object : Callback<CarOptionsModel> {
            override fun onResponse(call: Call<CarOptionsModel>, response: Response<CarOptionsModel>) {
                progress.visibility = View.GONE
                // An answer for a make that is no longer chosen (another make, the placeholder or
                // a refreshed list) is dropped.
                if ((spinner1.selectedItem as? CarOptionsModel.CarOptionListItem)?.uriValue != make) return
                var models = response.body()?.results?.options?.model
                // Reached only for the current make, so search is allowed again.
                searchButton.setClickable(true)
                searchButton.isEnabled = true

                Log.e(TAG, "car response models " + models)
                if (models != null) {
                     // Same placeholder-last rule as the make list; position count - 1 means any
                     // model.
                     models.add(CarOptionsModel.CarOptionListItem("Model (Any)"))
                    setupSpinner(spinner2, models)
                }

                // Choosing a model clears both price spinners; choosing the placeholder stops
                // there, leaving the prices at their single placeholders.
                spinner2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?,
                        view: View?,
                        i: Int,
                        l: Long
                    ) {
                        (view as? CheckedTextView)?.setTextColor(resources.getColor(R.color.black))
                        initSpinner("Price From (Any)", spinner3)
                        initSpinner("Price To (Any)", spinner4)

                        if (adapterView != null){
                            val adapter = adapterView.adapter
                            if (adapter != null && i == adapter.count - 1){
                                return
                            }
                        }

                        // The make goes over already encoded, so getModelsPrice appends it
                        // unchanged and encodes only the model.
                        getModelsPrice(
                            (adapterView?.selectedItem as CarOptionsModel.CarOptionListItem).uriValue!!,
                            URLEncoder.encode(make, "UTF-8")
                        )
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }
            }

            // The model spinner keeps its placeholder, so a search still works with the make
            // alone.
            override fun onFailure(call: Call<CarOptionsModel>, t: Throwable) {
                progress.visibility = View.GONE
                t.printStackTrace()
                masikiniCore?.showToast(R.string.retry)
            }
        })
    }


    @Throws(UnsupportedEncodingException::class)
    private fun getModelsPrice(model: String, make: String) {
        progress.visibility = View.VISIBLE
        val pricesCall = masikiniCore?.masikiniNetworkCall
            ?.getCarOptions("https://www.autotrader.co.uk/json/search/options?advertising-location=at_cars&price-search-type=total-price&postcode=E17AA&make=" + make + "&model=" + URLEncoder.encode(model, "UTF-8"))

        pricesCall?.enqueue(object : Callback<CarOptionsModel> {
            override fun onResponse(call: Call<CarOptionsModel>, response: Response<CarOptionsModel>) {
                progress.visibility = View.GONE
                // Likewise for a model that is no longer chosen.
                if ((spinner2.selectedItem as? CarOptionsModel.CarOptionListItem)?.uriValue != model) return
                Log.e(TAG, "model price response " + response.body()?.results?.options.toString())
                val priceFrom = response.body()?.results?.options?.priceFrom
                val priceTo = response.body()?.results?.options?.priceTo
                if (priceFrom != null) {
                    priceFrom.add(CarOptionsModel.CarOptionListItem("Price From (Any)"))
                    setupPriceSpinner(spinner3, priceFrom)
                }

                if (priceTo != null) {
                    priceTo.add(CarOptionsModel.CarOptionListItem("Price To (Any)"))
                    setupPriceSpinner(spinner4, priceTo)
                }

                // The price listeners only recolour the shown text; no further request depends on
                // a price choice.
                spinner3.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        adapterView: AdapterView<*>?,
                        view: View?,
                        i: Int,
                        l: Long
                    ) {
                        (view as? CheckedTextView)?.setTextColor(resources.getColor(R.color.black))
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }

                spinner4.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(adapterView: AdapterView<*>?,view: View?,i: Int,l: Long) {
                        (view as? CheckedTextView)?.setTextColor(resources.getColor(R.color.black))
                    }

                    override fun onNothingSelected(adapterView: AdapterView<*>?) {}
                }

            }

            override fun onFailure(call: Call<CarOptionsModel>, t: Throwable) {
                progress.visibility = View.GONE
                t.printStackTrace()
                masikiniCore?.showToast(R.string.retry)
            }
        })
    }


    /**
     * Used for both price spinners.
     */
    private fun setupPriceSpinner(spinner: Spinner, data: ArrayList<CarOptionsModel.CarOptionListItem>) {
        // The adapter is only built while the fragment is attached to an activity; otherwise the
        // spinner is given a null adapter.
        spinner.adapter = activity?.let { ArrayAdapter(it, R.layout.car_spinner_item, data) }
        // Selects the appended placeholder without animation, so the spinner opens showing "any".
        spinner.setSelection(data.lastIndex,false)
    }

    /**
     * Same body as setupPriceSpinner, used for the make and model lists.
     */
    private fun setupSpinner(spinner: Spinner, data: ArrayList<CarOptionsModel.CarOptionListItem>) {
        spinner.adapter = activity?.let { ArrayAdapter(it, R.layout.car_spinner_item, data) }
        spinner.setSelection(data.lastIndex,false)

    }

    /**
     * The one-entry adapter holds a plain String, so position 0 is also the last one and the
     * placeholder checks treat it as nothing chosen.
     */
    private fun initSpinner(text: String, spinner: Spinner) {
        spinner.adapter =
           activity?.let { ArrayAdapter(it, R.layout.car_spinner_item, arrayOf(text)) }
    }

    private fun initSpinners() {
        spinner1.adapter =
            activity?.let { ArrayAdapter(it, R.layout.car_spinner_item, arrayOf("Make ")) }
        spinner2.adapter =
            activity?.let { ArrayAdapter(it, R.layout.car_spinner_item, arrayOf("Model (Any)")) }
        spinner3.adapter =
            activity?.let { ArrayAdapter(it, R.layout.car_spinner_item, arrayOf("Price From (Any)")) }
        spinner4.adapter =
            activity?.let { ArrayAdapter(it, R.layout.car_spinner_item, arrayOf("Price To (Any)")) }

    }

    /**
     * Reads all four spinners, maps placeholders to empty strings and starts carSearch; the search
     * button is only enabled once a real make has been chosen.
     */
    private fun search() {
        progress.visibility = View.VISIBLE

        val make = spinner1.selectedItem as CarOptionsModel.CarOptionListItem
        // Gives null when spinner2 holds only the String placeholder from initSpinner.
        val model = spinner2.selectedItem as? CarOptionsModel.CarOptionListItem
        var minPrice: CarOptionsModel.CarOptionListItem? = null
        try {
            // When the spinner holds a String placeholder the cast throws, the exception is
            // swallowed and minPrice stays null.
            minPrice = spinner3.selectedItem as CarOptionsModel.CarOptionListItem
        }catch (e: Exception) {}
        var maxPrice: CarOptionsModel.CarOptionListItem? = null
        try {
            maxPrice = spinner4.selectedItem as CarOptionsModel.CarOptionListItem
        }catch (e: Exception) {}


        // Empty strings are what carSearch receives for any model or any price.
        var minPriceResponse = ""
        var maxPriceResponse = ""
        var modelResponse = ""

        // The last entry of each spinner is the "(Any)" placeholder
        try {
            // With 10 prices plus the placeholder the count is 11: position 10 leaves the empty
            // string, and position 3 sends that item's uriValue.
            if (spinner3.selectedItemPosition != spinner3.adapter.count - 1) {
                Log.e(TAG, "safe selection")
                minPriceResponse = minPrice?.uriValue.toString()
            }
        } catch (e: Exception) {

        }

        try {
            if (spinner4.selectedItemPosition != spinner4.adapter.count - 1) {
                Log.e(TAG, "safe selection")
                maxPriceResponse = maxPrice?.uriValue.toString()
            }
        } catch (e: Exception) {

        }

        val uriValue = make.uriValue!!
        // Not wrapped in try; a String-only adapter has count 1 and position 0, so model is only
        // dereferenced when a real model is selected.
        if (spinner2.selectedItemPosition != spinner2.adapter.count - 1) {
            Log.e(TAG, "safe selection")
            modelResponse = model!!.uriValue!!
        }



        // Arguments are make, model, lowest and highest price, in that order.
        val carSearchModel = masikiniCore?.masikiniNetworkCall?.carSearch(uriValue, modelResponse, minPriceResponse, maxPriceResponse)

        carSearchModel?.enqueue(object : Callback<CarSearchModel> {
            override fun onResponse(call: Call<CarSearchModel>, response: Response<CarSearchModel>) {
                progress.visibility = View.GONE
                Log.e(TAG, "search cars response  " + uriValue + " " + response.body()?.toString())

                try {
                    // Both results and message must be present; either one missing throws
                    // NullPointerException, which is caught below and shown as a retry toast.
                    val searchFragment = CarSearch.newInstance(
                        response.body()?.results!!, response.body()?.message!!,
                        make.uriValue!!, modelResponse, minPriceResponse, maxPriceResponse
                    )
                    // The answer may arrive after the user left the app, once state is saved.
                    (context as FragmentActivity)
                        .supportFragmentManager
                        .beginTransaction()
                        .replace(R.id.container, searchFragment)
                        .addToBackStack("cars")
                        .commitAllowingStateLoss()

                }catch (e: NullPointerException){
                    e.printStackTrace()
                    masikiniCore?.showToast(R.string.retry)
                }
            }

            // Only hides progress and shows a retry toast; the form keeps every selection, so the
            // user can search again.
            override fun onFailure(call: Call<CarSearchModel>, t: Throwable) {
                progress.visibility = View.GONE
                t.printStackTrace()
                masikiniCore?.showToast(R.string.retry)

            }
        })
    }

    companion object {
        /**
         * Log tag shared by every Log.e call above.
         */
        var TAG = "CARS"
    }
}
