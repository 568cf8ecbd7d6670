/*
 * Shows one car listing in a fragment. newInstance packs a CarDetailResult and an id into the
 * arguments, onCreate unpacks them, and onCreateView binds the views and then fills the image
 * slider, the text fields and the tax list, in that order. Two radio buttons switch the shipping
 * total between finalCost and finalCost less a shipping amount picked by body type; carBuild, set
 * while the text is filled, is the state the second choice reads. Taxes arrive through an
 * asynchronous Retrofit call, and the contact button, share button and slide taps each open
 * another screen.
 */
package ecommerce.com.masikini.nav.cars

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.slider.library.Indicators.PagerIndicator
import com.daimajia.slider.library.SliderLayout
import com.squareup.picasso.Picasso
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import ecommerce.com.masikini.R
import ecommerce.com.masikini.productdetails.ImagePager.Slider
import ecommerce.com.masikini.productdetails.ProductDetails
import ecommerce.com.masikini.retrofit.models.CarDetailResult
import ecommerce.com.masikini.retrofit.models.CarTaxModel
import ecommerce.com.masikini.user.UserUtils
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val ARG_PARAM1 = "details"

/**
 * Also serves as the click listener for every slide added in addSlide, so a tap on a slide comes
 * back to onSliderClick here.
 */
class CarDetails : Fragment(), BaseSliderView.OnSliderClickListener {
    internal var view: View? = null

    lateinit var mileageTxtVw: TextView
    lateinit var bodyTxtVw: TextView
    lateinit var originalPriceTxtVw: TextView
    lateinit var shippingTxtVw: TextView
    lateinit var finalPriceTxtVw:TextView
    lateinit var doorsTxtVw: TextView
    lateinit var engineSizeTxtVw: TextView
    lateinit var fuelTxtVw: TextView
    lateinit var yearTxtVw: TextView
    lateinit var transmissionTxtVw: TextView
    lateinit var seatsTxtVw: TextView
    lateinit var fromTxtVw: TextView
    lateinit var shippingPeriodTxtVw:TextView
    lateinit var titleTxtVw:TextView
    lateinit var shippingTotalTxtVw: TextView
    lateinit var momRadioButton: RadioButton
    lateinit var klaRadioButton: RadioButton
    lateinit var carDetsImageSlider:SliderLayout
    lateinit var pagerIndicator: PagerIndicator
    /**
     * Stays null when the fragment has no arguments; every reader goes through safe calls, so the
     * fields then show null-derived text instead of throwing.
     */
    private var details: CarDetailResult? = null
    lateinit var id:String
    /**
     * Holds the body type as text and is compared against "SUV" by the mom button listener.
     * Because it is built with a string template, a missing body type becomes "null" and falls
     * into the non-SUV branch.
     */
    var carBuild:String = ""
    lateinit var masikiniCore: MasikiniApplicationCore
    lateinit var contactButton: Button
    lateinit var share: FloatingActionButton
    lateinit var taxRecycler: RecyclerView
    lateinit var deliveryRadioGroup: RadioGroup
    lateinit var taxRed: RelativeLayout

    companion object {

        @JvmStatic
        fun newInstance(details: CarDetailResult, id: String): CarDetails {
            // The "details" and "id" keys must match the ones onCreate reads back.
            val fragment = CarDetails()
            val args = Bundle()
            args.putSerializable("details",details)
            args.putString("id",id)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null)
        {
            // Wrapping the id in a template turns a missing "id" argument into the text "null"
            // instead of leaving the lateinit field unset.
            details = arguments!!.getSerializable("details") as CarDetailResult?
            id = "${arguments!!.getString("id")}"
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        (activity as AppCompatActivity).supportActionBar!!.title = "Car Details"
        view = inflater.inflate(R.layout.car_detail,container,false)
        // The `!!` throws if the fragment is not attached to a context when the view is created.
        masikiniCore = context?.let { it1 -> MasikiniApplicationCore(it1) }!!
        carDetsImageSlider = view!!.findViewById(R.id.carslider)
        pagerIndicator = view!!.findViewById(R.id.car_indicator)
        titleTxtVw = view!!.findViewById(R.id.car_title)
        originalPriceTxtVw = view!!.findViewById(R.id.original_price)
        shippingTxtVw = view!!.findViewById(R.id.shipping)
        finalPriceTxtVw = view!!.findViewById(R.id.final_price)
        bodyTxtVw = view!!.findViewById(R.id.body)
        transmissionTxtVw = view!!.findViewById(R.id.trans)
        yearTxtVw = view!!.findViewById(R.id.year)
        mileageTxtVw = view!!.findViewById(R.id.mileage)
        engineSizeTxtVw = view!!.findViewById(R.id.engine)
        fuelTxtVw = view!!.findViewById(R.id.fuel)
        doorsTxtVw = view!!.findViewById(R.id.doors)
        seatsTxtVw = view!!.findViewById(R.id.seats)
        fromTxtVw = view!!.findViewById(R.id.src)
        shippingPeriodTxtVw = view!!.findViewById(R.id.shipping_prd)

        deliveryRadioGroup = view!!.findViewById(R.id.radio_group)
        shippingTotalTxtVw = view!!.findViewById(R.id.shipping_total)
        momRadioButton = view!!.findViewById(R.id.mom)
        klaRadioButton = view!!.findViewById(R.id.kla)
        taxRecycler = view!!.findViewById(R.id.taxRecycler)
        taxRed = view!!.findViewById(R.id.tax_red)
        contactButton = view!!.findViewById(R.id.contact_button)
        share = view!!.findViewById(R.id.share)

        share.setOnClickListener {
            shareAction()
        }

        momRadioButton.setOnClickListener {
            // For an SUV, with finalCost 30,000,000 and shipping_kla_4x4 2,000,000, this gives
            // 28,000,000; other body types subtract shipping_kla_2wd instead. The `!!` throws if
            // the chosen shipping field is null while extra is present, and with no extra the
            // result is null and prints as "null".
            val shipping_mom = details?.extra?.let { extra ->
                when(carBuild)
                {
                    "SUV" ->
                        details?.extra?.finalCost?.minus(extra.shipping_kla_4x4!!)
                    else ->
                        details?.extra?.finalCost?.minus(extra.shipping_kla_2wd!!)
                }
            }
            shippingTotalTxtVw.text = "UGX ${masikiniCore.formatCash("$shipping_mom")}"

            shippingTxtVw.text = "UGX ${masikiniCore.formatCash("$shipping_mom")}"
        }
        // Shows finalCost unchanged as both the shipping total and the shipping line.
        klaRadioButton.setOnClickListener {
            val shipping_kla = details?.extra?.finalCost
            shippingTotalTxtVw.text = "UGX ${masikiniCore.formatCash("$shipping_kla")}"

            shippingTxtVw.text = "UGX ${masikiniCore.formatCash("$shipping_kla")}"
        }
        contactButton.setOnClickListener {
            details?.pageData?.ods?.advertId?.let { advertId ->
                contactSupport(advertId, masikiniCore)
            }
        }

        setSliders()
        setdetails()
        getTaxes()
        // Runs after setdetails so the kla choice starts selected, and its listener overwrites the
        // shipping text that setdetails wrote with finalCost.
        klaRadioButton.performClick()
            return view
    }

    private fun getTaxes() {

        // No call is made when make or model is null, so the tax list stays empty and taxRed keeps
        // its layout visibility; a null year is sent as the text "null".
        val call = details?.vehicle?.make?.let { make ->
            details?.vehicle?.model?.let { model ->
                masikiniCore.
                    masikiniNetworkCall.getTaxes(
                    make,
                    model,
                    "${details?.vehicle?.year}"
                )
            }
        }
        // A network failure is ignored, so neither the list nor taxRed changes.
        call?.enqueue(object : Callback<CarTaxModel> {
            override fun onFailure(call: Call<CarTaxModel>, t: Throwable) {

            }

            override fun onResponse(
                call: Call<CarTaxModel>,
                response: Response<CarTaxModel>
            ) {
                val results = response.body()?.results
                // A response with no body or no results shows taxRed too.
                if (results != null && results.size > 0)
                {
                    // The layout manager is set from the fragment's current context inside the
                    // callback, after the request returns.
                    val adapter = CarTaxAdapter(results)
                    val layoutManager = LinearLayoutManager(context)
                    taxRecycler.adapter = adapter
                    taxRecycler.layoutManager = layoutManager
                }
                else
                {
                    taxRed.visibility = View.VISIBLE
                }


            }

        })
    }

    /**
     * Copies imageUrls into a fresh list; a null or empty list adds no slides.
     */
    private fun setSliders() {
        carDetsImageSlider.setCustomIndicator(pagerIndicator)
        val images = ArrayList<String>()
        val imgs = details?.advert?.imageUrls
        if (imgs != null) {
            imgs.forEach {
                images.add(it)
            }
        }
        addSlide(carDetsImageSlider,images)
    }

    /**
     * Reads its values from details, writes them to the views, and also sets carBuild for the mom
     * listener.
     */
    private fun setdetails() {

        val title = details?.advert?.title
        titleTxtVw.text = title

        val originalPrice = details?.extra?.initialCost
        originalPriceTxtVw.text = "UGX ${masikiniCore.formatCash("$originalPrice")}"

        // The shipping cost is finalCost minus initialCost: 25,000,000 and 20,000,000 give
        // 5,000,000 before formatting.
        val shipping = details?.extra?.let { extra ->
            masikiniCore.formatCash("${extra.finalCost - extra.initialCost}")
        }
        val bodyKind = details?.vehicle?.keyFacts?.bodyType
        carBuild = "$bodyKind"
        when(bodyKind)
        {
            "SUV" -> {
                val shipping_4x4 = details?.extra?.shipping_kla_4x4
                // Appends the amount to the label text that comes from the layout, so the button
                // reads its original label followed by the price.
                klaRadioButton.text = "${klaRadioButton.text} UGX ${masikiniCore.formatCash("$shipping_4x4")}"
            }
            else -> {
                val shipping_kla = details?.extra?.shipping_kla_2wd
                klaRadioButton.text = "${klaRadioButton.text} UGX ${masikiniCore.formatCash("$shipping_kla")}"
            }
        }
        shippingTxtVw.text = "UGX $shipping"

        val shipping_mom = details?.extra?.shipping_mom
        // The mom label shows shipping_mom, while its click handler shows finalCost less the kla
        // shipping amount.
        momRadioButton.text = "${momRadioButton.text} UGX ${masikiniCore.formatCash("$shipping_mom")}"


        val finalPrice = details?.extra?.finalCost
        finalPriceTxtVw.text = "UGX ${masikiniCore.formatCash("$finalPrice")}"

        bodyTxtVw.text = bodyKind
        val trans = details?.vehicle?.keyFacts?.transmission
        transmissionTxtVw.text = trans

        val year = details?.vehicle?.keyFacts?.manufacturedYear

        yearTxtVw.text = year
        val mileage = details?.vehicle?.keyFacts?.mileage
        mileageTxtVw.text = mileage
        val engine = details?.vehicle?.keyFacts?.engineSize
        engineSizeTxtVw.text = engine
        val fuel = details?.vehicle?.keyFacts?.fuelType
        fuelTxtVw.text = fuel
        val doors = details?.vehicle?.keyFacts?.doors
        doorsTxtVw.text = doors
        val seats = details?.vehicle?.keyFacts?.seats
        seatsTxtVw.text = seats

        val shippingPeriod = details?.extra?.shippingDays
        shippingPeriodTxtVw.text = shippingPeriod

    }

    /**
     * If no user is logged in, this only starts login, and a second tap is needed after logging
     * in. Otherwise it opens an in-app web view of a contact form whose query carries the user,
     * device and message.
     */
    private fun contactSupport(carID:String, masikiniCore: MasikiniApplicationCore)
    {
        if (!masikiniCore.isUserLoggedIn)
        {
            context?.let { masikiniCore.Login(it) }
        }
        else
        {
            val arg = "Car ID: $carID ::::"
            // The form takes the name from index 0 and the email from index 1, so it relies on
            // that order and on at least two entries.
            val userData: List<String> = masikiniCore.userDetails
            val androidOs = Build.VERSION.RELEASE
            val userUtils = UserUtils(activity as FragmentActivity)
            val deviceName = userUtils.getDeviceName()

            // The body holds an HTML anchor to the listing; appendQueryParameter percent-encodes
            // it, so the markup survives in the query.
            val msgBody = "Car Inquiry :::: $arg Link: <a href=`https://marketplace.example/cars/details?p=$carID`>https://marketplace.example/cars/details?p=$carID</a>"

            val url = Uri.Builder()
                    .scheme("https")
                    .authority("www.marketplace.example")
                    .appendPath("contact.php")
                    .appendQueryParameter("source","android")
                    .appendQueryParameter("email",userData[1])
                    .appendQueryParameter("name",userData[0])
                    .appendQueryParameter("version", "2.9.5")
                    .appendQueryParameter("model",deviceName)
                    .appendQueryParameter("os", androidOs)
                    .appendQueryParameter("body",msgBody)
                    .build().toString()
            context?.let { masikiniCore.loadInAppWebView(url,"Contact Us",it) }
        }

    }

    /**
     * The shared link uses the id argument, not the advertId that contactSupport uses; a missing
     * title is inserted as "null".
     */
    private fun shareAction() {

        val title = details?.advert?.title

        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, "Check out this item on Marketplace")
            putExtra(Intent.EXTRA_TEXT, "$title https://marketplace.example/cars/details?p=$id&car=true ${"Buy this and more via Marketplace and pick it in Uganda"}")

        }
        activity?.startActivity(Intent.createChooser(shareIntent, "Share via..."))
    }


    /**
     * Every slide opens the same Slider activity with the full image list, whichever slide was
     * tapped.
     */
    override fun onSliderClick(slider: BaseSliderView) {

        val imgs = details?.advert?.imageUrls
        val intent = Intent(context,Slider::class.java)
        val bundle = Bundle()
        // The list is cast so the bundle can store it as a string ArrayList.
        bundle.putStringArrayList("images", imgs as java.util.ArrayList<String>?)
        intent.putExtras(bundle)
        context?.startActivity(intent)

    }

    /**
     * Adds one DefaultSliderView for each URL, in list order, each loading its image through the
     * shared Picasso instance and scaled CenterInside.
     */
    fun addSlide(slider: SliderLayout, sImage: ArrayList<String>) {
        for (i in 0 until sImage.size) {
            val textSliderView = DefaultSliderView(context)
            textSliderView.picasso = Picasso.get()
            textSliderView
                    .image(sImage[i])
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(this)
            try {
                slider.addSlider(textSliderView)
            } catch (e: IllegalArgumentException) {
                // slides the slider rejects are skipped
            }
        }
    }


    /**
     * Stops the slider timer so auto-cycling does not keep running once the fragment is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        carDetsImageSlider.stopAutoCycle()
    }

    /**
     * Stops auto-cycling while the fragment is not in the foreground; nothing here restarts it on
     * resume.
     */
    override fun onPause() {
        super.onPause()
        carDetsImageSlider.stopAutoCycle()
        // Logs at error level under the tag borrowed from ProductDetails.
        Log.e(ProductDetails.TAG, "prduct details fragment on pause called")}
}
