/*
 * Builds the shop's home screen from four parts: a banner slider, a promo web page, a row of
 * recently viewed products and stacked groups of deals. Each part is drawn first from Realm. It
 * goes to the network only when nothing is stored or the "refreshHome" preference reads "true".
 * Deals come from two chained calls, usDeals and then ukDeals, whose groups share one running
 * position sequence. They are saved to Realm, copied into parcelable form for DealsList and partly
 * rendered here. The shared Realm is closed in onPause and onDestroy and reopened by whichever
 * loader finds it closed, so network callbacks that land after a pause still work.
 */
package ecommerce.com.masikini.nav.home

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.daimajia.slider.library.SliderLayout
import com.daimajia.slider.library.SliderTypes.BaseSliderView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.squareup.picasso.Picasso
import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.deals.DealsList
import ecommerce.com.masikini.payment.VisaWebInterface
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.realmmodels.BannerModel
import ecommerce.com.masikini.realmmodels.CartModel
import ecommerce.com.masikini.retrofit.models.Deal
import ecommerce.com.masikini.retrofit.models.UKDeals
import ecommerce.com.masikini.retrofit.models.UKDealsResult
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.retrofit.models.parcble.UKDealsResult as ParcelDealsResult
import ecommerce.com.masikini.search.SearchResults
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.text.DecimalFormat
import java.text.NumberFormat
import retrofit2.Call
import retrofit2.Callback

/**
 * The whole view is rebuilt in onCreateView, so coming back to Home with Back reruns every loader
 * against the stored data.
 */
class Home : Fragment(), BaseSliderView.OnSliderClickListener {

     companion object {
        private var TAG = "HOME"
        fun newInstance(): Home {
            return Home()
        }
    }

    /**
     * Marks Home in the drawer, finds the views and sets up the promo WebView, then runs the three
     * loaders. The inflater is handed down because deal sections are built later, inside network
     * callbacks.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as AppCompatActivity).supportActionBar!!.setTitle(R.string.app_name)

        // The cast makes MainActivity the only host this fragment works in; any other activity
        // throws a ClassCastException here.
        val navigation = activity as MainActivity

        // onResume repeats this check, because the deal MORE links switch the drawer to deals
        // before Back returns here.
        if (navigation.menuItemId != R.id.home) {
            navigation.navigationView!!.setCheckedItem(R.id.home)
            navigation.menuItemId = R.id.home
        }

        Log.e(TAG, "Home fragment oncreateview called")

        // Opened for each new view and closed in onPause, which is why every loader below checks
        // isClosed before querying.
        realm = Realm.getDefaultInstance()
        val myView = inflater.inflate(R.layout.home, container, false)
        recents = myView.findViewById<View>(R.id.recents) as RecyclerView
        recentsView = myView.findViewById<View>(R.id.recent_layout) as LinearLayout
        ukDealsLayout = myView.findViewById<View>(R.id.ukDeals) as LinearLayout
        progress = myView.findViewById<View>(R.id.progress) as ProgressBar
        slider = myView.findViewById<View>(R.id.slider) as SliderLayout
        swipeRefreshLayout = myView.findViewById<View>(R.id.swipe_refresh) as SwipeRefreshLayout
        promos = myView.findViewById<View>(R.id.webview) as WebView


        masikiniCore = MasikiniApplicationCore(context!!)

        checkLocation()

        // A span count of 1 with horizontal orientation gives a single sideways-scrolling row.
        recentsLayout = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
        recents.layoutManager = recentsLayout


        promos.settings.javaScriptEnabled = true
        // The WebView shows the cached copy of the page whenever one exists; fetchBanners clears
        // that cache after a successful banner fetch, so the page is renewed only then.
        promos.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // Page script can call VisaWebInterface under the name "VisaPay".
        promos.addJavascriptInterface(VisaWebInterface(false, activity!!), "VisaPay")
        promos.loadUrl("https://shop.example/promo_home.php")

        promos.webViewClient = object : WebViewClient() {
            // Any load error hides the whole promo area instead of leaving an error page on
            // screen.
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Log.e(TAG, "\n" + errorCode + "\n" + description + "\n" + failingUrl)
                promos.visibility = View.GONE
            }

        }

        // The spinner is stopped at once; each network callback also sets it false when it
        // finishes.
        swipeRefreshLayout.setOnRefreshListener {
            swipeRefreshLayout.isRefreshing = false
            try {
                // Clearing the parcel list, the slides and the deal views before reloading keeps
                // them from being appended twice.
                ukDealsresultFull.clear()
                slider.removeAllSliders()
                fetchLocalBanners()
                getRecents()
                ukDealsLayout.removeAllViews()
                fetchSavedDeals(inflater)
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
            }
        }


        // The NullPointerException catches absorb `!!` failures if the fragment loses its context
        // mid-setup.
        try {
            fetchLocalBanners()
            getRecents()
            fetchSavedDeals(inflater)
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        return myView
    }


    /**
     * Cached banners are shown at once. The network is asked only when none are stored, or in the
     * background when "refreshHome" is "true".
     */
    private fun fetchLocalBanners() {

        Log.e(TAG, "fetching banners")

        if (realm.isClosed)
            realm = Realm.getDefaultInstance()

        try {

            val bannerModels = realm.where(BannerModel::class.java).findAll()

            // Keyed by title, so two banners with the same title keep only the last image, and
            // slides come out in hash order rather than stored order.
            val hashMap = HashMap<String, String>()
            if (bannerModels.size > 0) {
                for (i in bannerModels.indices) {
                    hashMap[bannerModels[i]?.title!!] = bannerModels[i]?.image!!
                }

                addSlide(hashMap)

                // With refresh true, the callback replaces the stored rows but adds no slides,
                // since the cached ones are already showing.
                if (masikiniCore!!.getPref("refreshHome") == "true") {
                    fetchBanners(true, bannerModels)
                }
            } else {
                // With nothing stored, the callback both saves the banners and adds their slides.
                fetchBanners(false, bannerModels)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    private fun fetchBanners(refresh: Boolean, models: RealmResults<BannerModel>) {

        // When offline nothing is requested and no message is shown.
        if (masikiniCore!!.isConnectingToInternet) {
            Log.e(TAG, "REFRESH banners $refresh")
            val call = masikiniCore!!.masikiniNetworkCall.get_all_categories("mobile_slider")
            try {
                call.enqueue(object : Callback<V2Response?> {
                    override fun onResponse(call: Call<V2Response?>, response: retrofit2.Response<V2Response?>) {
                        swipeRefreshLayout.isRefreshing = false
                        if (response.isSuccessful) {
                            // A successful response also renews the promo page; without clearCache
                            // the cache-first mode would keep showing the old copy.
                            promos.clearCache(true)
                            promos.reload()
                            if (response.body()!!.status!!) {
                                val variables = masikiniCore!!.variationArray(response.body()!!.results!!)
                                val hashMap = HashMap<String, String>()
                                if (realm.isClosed) realm = Realm.getDefaultInstance()
                                try {
                                    realm.beginTransaction()
                                    // Deleting inside the same transaction as the inserts leaves
                                    // the stored banners as exactly the new set.
                                    if (refresh) models.deleteAllFromRealm()
                                    for (i in variables!!.indices) {
                                        hashMap[variables[i].title!!] = variables[i].url!!
                                        val bannerModel = BannerModel(variables[i].url!!, variables[i].title!!)
                                        try {
                                            realm.copyToRealmOrUpdate(bannerModel)
                                        } catch (ex: Exception) {
                                            ex.printStackTrace()
                                        }
                                    }
                                    realm.commitTransaction()

                                    // On a refresh the new banners only reach the slider the next
                                    // time the view is built.
                                    if (!refresh) {
                                        addSlide(hashMap)
                                    }
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }
                            }
                        }
                    }

                    // Failures are only reported; stored banners, if any, stay on screen.
                    override fun onFailure(call: Call<V2Response?>, t: Throwable) {
                        try {
                            swipeRefreshLayout.isRefreshing = false
                            progress.visibility = View.GONE
                            if (masikiniCore != null) {
                                masikiniCore!!.showToast(context!!.getString(R.string.please_check_your_internet))
                            }
                            t.printStackTrace()
                        } catch (ex: NullPointerException) {
                            ex.printStackTrace()
                        }
                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                masikiniCore!!.showToast("Connection Error")
            }
        }
    }


    /**
     * Cart models double as the viewed-products history, newest curDate first.
     */
    private fun getRecents() {
        Log.e(TAG, "fetching recents")

        if (realm.isClosed) realm = Realm.getDefaultInstance()

        try {
            val cartModels = realm.where(CartModel::class.java).sort("curDate", Sort.DESCENDING).findAll()

            // copyFromRealm gives unmanaged copies, so the adapter's list stays readable after
            // onPause closes the Realm.
            val modelList = realm.copyFromRealm(cartModels)

            // With an empty history the recents section keeps whatever visibility the layout gives
            // it.
            if (modelList.isNotEmpty()) {
                recentsView.visibility = View.VISIBLE

                viewedProductsAdapter = ViewedProductsAdapter(modelList, context!!)
                recents.adapter = viewedProductsAdapter

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    /**
     * Each title gets one slide whose click searches for that title, so the title acts as the
     * banner's search term.
     */
    private fun addSlide(sImage: HashMap<String, String>) {
        for (title in sImage.keys) {
            val textSliderView = DefaultSliderView(context)
            textSliderView.picasso = Picasso.get()
            textSliderView
                    .image(sImage[title])
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(object : BaseSliderView.OnSliderClickListener {
                        override fun onSliderClick(baseSliderView: BaseSliderView) {
                            titleSearch(title)
                        }
                    })

            slider.addSlider(textSliderView)
        }
        Log.e("", "fetching banners done")
    }

    /**
     * Unlike the deal MORE links, this replacement is not added to the back stack.
     */
    private fun titleSearch(title: String) {
        val searchResults = SearchResults.newInstance(title)
        activity!!.supportFragmentManager.beginTransaction().replace(R.id.container, searchResults, "search").commit()
    }

    override fun onSliderClick(baseSliderView: BaseSliderView) {}

    /**
     * Opens the product page for one deal; a null deal sends null extras, and domain is always
     * sent empty.
     */
    private fun loadDetailsPage(deal: Deal?) {
        val activity = context as Activity?
        val intent = Intent(context, ActivityDetails::class.java)
        intent.putExtra("itemId", deal?.itemId)
        intent.putExtra("provider", deal?.provider)
        intent.putExtra("domain", "")

        context!!.startActivity(intent)
        activity!!.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }


    /**
     * Fills the fixed trending layout from the first group only, using that group's first three
     * deals. Fewer than three deals throws IndexOutOfBoundsException, which loadDeals catches.
     */
    private fun loadTrending(results: List<UKDealsResult>, inflater: LayoutInflater?) {
        Log.e(TAG, "fetching trending")

        // With a root given, inflate attaches the layout and returns ukDealsLayout itself, so
        // these lookups search the whole container and match the first views carrying each id.
        val myView = inflater!!.inflate(R.layout.trending, ukDealsLayout)
        val result = results[0]

        val title = myView.findViewById<View>(R.id.title) as TextView

        val textTitle1 = myView.findViewById<View>(R.id.textTitle1) as TextView
        val textTitle2 = myView.findViewById<View>(R.id.textTitle2) as TextView
        val textTitle3 = myView.findViewById<View>(R.id.textTitle3) as TextView

        val textPrice1 = myView.findViewById<View>(R.id.textPrice1) as TextView
        val textPrice2 = myView.findViewById<View>(R.id.textPrice2) as TextView
        val textPrice3 = myView.findViewById<View>(R.id.textPrice3) as TextView

        val image1 = myView.findViewById<View>(R.id.image1) as ImageView
        val image2 = myView.findViewById<View>(R.id.image2) as ImageView
        val image3 = myView.findViewById<View>(R.id.image3) as ImageView

        val more = myView.findViewById<View>(R.id.more) as TextView

        val view1 = myView.findViewById<View>(R.id.view1) as LinearLayout
        val view2 = myView.findViewById<View>(R.id.view2) as RelativeLayout
        val view3 = myView.findViewById<View>(R.id.view3) as RelativeLayout


        view1.setOnClickListener { loadDetailsPage(result.deals!![0]) }
        view2.setOnClickListener { loadDetailsPage(result.deals!![1]) }
        view3.setOnClickListener { loadDetailsPage(result.deals!![2]) }

        // The pattern groups thousands and prints no fraction digits.
        val formatter = DecimalFormat("###,###")

        val deals = result.deals


        // The struck-through figure is the pre-discount price: a price of 45000 at 25 percent
        // gives 45000 / 0.75 = 60000, shown as "[ UGX 60,000 ]".
        val oldPrice1 = "[ UGX " + formatter.format(calcOrig(deals!![0].discount.toFloat(), deals[0].price_.toFloat()).toDouble()) + " ]"
        val oldPrice2 = "[ UGX " + formatter.format(calcOrig(deals[1].discount.toFloat(), deals[1].price_.toFloat()).toDouble()) + " ]"
        val oldPrice3 = "[ UGX " + formatter.format(calcOrig(deals[2].discount.toFloat(), deals[2].price_.toFloat()).toDouble()) + " ]"

        textTitle1.paintFlags = textTitle1.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        textTitle2.paintFlags = textTitle2.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        textTitle3.paintFlags = textTitle3.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        textTitle1.text = oldPrice1
        textTitle2.text = oldPrice2
        textTitle3.text = oldPrice3

        Picasso.get().load(deals[0].image).into(image1)
        Picasso.get().load(deals[1].image).into(image2)
        Picasso.get().load(deals[2].image).into(image3)

        // The current price uses the default locale's grouping, also with no fraction digits.
        val df = NumberFormat.getNumberInstance()
        df.maximumFractionDigits = 0

        textPrice1.text = "UGX " + df.format(deals[0].price_)
        textPrice2.text = "UGX " + df.format(deals[1].price_)
        textPrice3.text = "UGX " + df.format(deals[2].price_)

        title.text = result.category
        // Trending MORE opens DealsList at position 0 with every group; the back stack entry lets
        // Back return here.
        more.setOnClickListener {
            try {
                // Before any deals are loaded the list is empty and a click only logs.
                if (ukDealsresultFull.size > 0) {

                    val dealsList = DealsList.newInstance(ukDealsresultFull as ArrayList<ParcelDealsResult>, 0)
                    (context as FragmentActivity).supportFragmentManager.beginTransaction()
                            .replace(R.id.container, dealsList)
                            .addToBackStack("main")
                            .commit()

                    (activity as MainActivity).navigationView!!.setCheckedItem(R.id.deals)
                    (activity as MainActivity).menuItemId = R.id.deals
                }

                Log.e(TAG, "more clicked size: " + ukDealsresultFull.size)

            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Recovers the price before discount: 8000 at discount 20 gives 8000 / (1 − 0.2) = 10000.
     */
    fun calcOrig(discount: Float, price: Float): Float {
        return price / (1 - discount / 100)
    }

    /**
     * The uk flag only enables the trending block for index 0. Every other group is built in code
     * as a title, a MORE label and a horizontal list backed by UKDealsAdapter.
     */
    private fun loadDeals(ukDealsresult: List<UKDealsResult>, inflater: LayoutInflater?, uk: Boolean) {
        Log.e(TAG, "load deals called")
        for (i in ukDealsresult.indices) {
            // the first group is shown as the trending block when there are at least three groups
            if (uk && i == 0 && ukDealsresult.size >= 3) {
                // If the first group has fewer than three deals, the catch below means that group
                // is shown nowhere on this screen.
                try {
                    loadTrending(ukDealsresult, inflater)
                } catch (ex: IndexOutOfBoundsException) {
                    ex.printStackTrace()
                }

            } else {
                try {
                    Log.e(TAG, "loading deal $i")
                    val result = ukDealsresult[i]
                    Log.e(TAG, "deal result : $result")

                    val relativeLayout = RelativeLayout(context)
                    val textView = TextView(context)

                    textView.textSize = 16f
                    textView.maxLines = 1
                    textView.setTypeface(null, Typeface.BOLD)
                    textView.text = result.category


                    val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The 110 right margin keeps the one-line title clear of the MORE label
                    // aligned to the right.
                    layoutParams.setMargins(20, 20, 110, 30)
                    relativeLayout.addView(textView, layoutParams)

                    val more = TextView(context)
                    // The id is kept positive so the list's BELOW rule can anchor to this label;
                    // it only has to be unique inside this group's RelativeLayout.
                    more.id = i + 1
                    more.text = "MORE"


                    more.setPadding(5, 5, 5, 5)
                    // Passes the group's own position, which matches its index in
                    // ukDealsresultFull when both fetches numbered the groups in one run.
                    more.setOnClickListener {
                        try {
                            if (ukDealsresultFull.size > 0) {
                                Log.e(TAG, "deal position selected : " + ukDealsresultFull[i].position + " x index : " + i)
                                val dealsList = DealsList.newInstance(ukDealsresultFull as ArrayList<ParcelDealsResult>, ukDealsresult[i].position)
                                (context as FragmentActivity).supportFragmentManager.beginTransaction()
                                        .replace(R.id.container, dealsList)
                                        .addToBackStack("main")
                                        .commit()

                                (activity as MainActivity).navigationView!!.setCheckedItem(R.id.deals)
                                (activity as MainActivity).menuItemId = R.id.deals
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }


                    val layoutParams3 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams3.rightMargin = 20
                    layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)

                    relativeLayout.addView(more, layoutParams3)

                    val recyclerView = RecyclerView(context!!)
                    recyclerView.setPadding(5, 5, 5, 0)
                    val deals = result.deals

                    // deals must be non-null; a null list throws and the catch below skips the
                    // whole group.
                    val dealsAdapter = UKDealsAdapter(deals!!, context!!)
                    val dealLayout = GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false)
                    recyclerView.layoutManager = dealLayout
                    recyclerView.adapter = dealsAdapter


                    val layoutParams2 = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // The list sits under the MORE label, which sits level with the title.
                    layoutParams2.addRule(RelativeLayout.BELOW, more.id)
                    layoutParams2.bottomMargin = 10


                    layoutParams2.bottomMargin = 20
                    relativeLayout.addView(recyclerView, layoutParams2)

                    val mainLayout = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    mainLayout.topMargin = 10

                    // Groups are appended in list order, so screen order follows the order passed
                    // in.
                    ukDealsLayout.addView(relativeLayout, mainLayout)
                } catch (ex: NullPointerException) {
                    ex.printStackTrace()
                }
            }

        }
    }


    /**
     * Stored deals are shown first. The network is asked only when nothing is stored, or in the
     * background when "refreshHome" is "true".
     */
    private fun fetchSavedDeals(inflater: LayoutInflater?) {

        Log.e(TAG, "fetching deals..")

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }

        try {
            val ukDealsModels = realm.where(UKDealsResult::class.java).findAll()
            val ukDealsresult = realm.copyFromRealm(ukDealsModels)

            if (ukDealsresult.isNotEmpty()) {

                // This rebuilds the parcelable copies that MORE hands to DealsList. The list is
                // emptied first, as the view is built again when Back returns to this fragment,
                // so entries are not doubled.
                ukDealsresultFull.clear()
                for (result in ukDealsresult) {

                    val deals = ArrayList(result.deals!!)
                    ukDealsresultFull.add(ParcelDealsResult(deals, result.dealCount, result.category!!, result.position))
                }


                // Both branches show min(size, 5) groups: with 7 stored, groups 0–4 appear, the
                // first as trending if it has three deals; with 4 stored, all four appear.
                if (ukDealsresult.size > 4) {
                    loadDeals(ukDealsresult.subList(0, 5), inflater, true)
                } else {
                    loadDeals(ukDealsresult.subList(0, ukDealsresult.size), inflater, true)
                }

                if (masikiniCore!!.getPref("refreshHome") == "true") {
                    // As a refresh, the response replaces these cached views only once new data
                    // has arrived.
                    fetchUsDeals(inflater, true)
                }

            } else {
                // A first load with nothing stored shows the progress bar.
                fetchUsDeals(inflater, false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Second link of the deal chain, started only from fetchUsDeals' callback. Its groups are
     * appended to the parcel list without clearing, saved without deleting, and at most two are
     * drawn, none as trending.
     */
    private fun fetchUkDeals(inflater: LayoutInflater?, refresh: Boolean) {

        if (masikiniCore!!.isConnectingToInternet) {

            // On a refresh the cached content stays visible, so no progress bar is shown.
            if (!refresh) progress.visibility = View.VISIBLE


            val call = masikiniCore!!.masikiniNetworkCall.ukDeals(0)

            try {
                call.enqueue(object : Callback<UKDeals?> {
                    override fun onResponse(call: Call<UKDeals?>, response: retrofit2.Response<UKDeals?>) {

                        swipeRefreshLayout.isRefreshing = false
                        progress.visibility = View.GONE

                        val ukDeals = response.body()

                        if (ukDeals != null && ukDeals.isStatus) {

                            ukDealsresult = ukDeals.results!!


                            if (ukDealsresult.isNotEmpty()) {
                                // Groups with a dealCount of 0 are removed in place through the
                                // iterator, which allows removal while walking the list.
                                val iterator = ukDealsresult.iterator()
                                while (iterator.hasNext()) {
                                    if (iterator.next().dealCount == 0) {
                                        iterator.remove()
                                    }
                                }

                                Log.e("uk deals size", ukDealsresult.size.toString())
                                try {

                                    // Positions continue from the US groups: two US groups take 0
                                    // and 1, so three UK groups take 2, 3 and 4, matching their
                                    // indexes in ukDealsresultFull.
                                    for (result in ukDealsresult) {
                                        result.position = dealPosition
                                        val deals = ArrayList(result.deals!!)
                                        ukDealsresultFull.add(ParcelDealsResult(deals, result.dealCount, result.category!!, dealPosition))
                                        dealPosition++
                                    }

                                    if (ukDealsresult.size > 0) {
                                        saveDeals(ukDealsresult, false)

                                        // subList is a view of the response list, so only the
                                        // first two groups are drawn while all of them were saved
                                        // above.
                                        if (ukDealsresult.size >= 2) {
                                            ukDealsresult = ukDealsresult.subList(0, 2)
                                        }

                                        loadDeals(ukDealsresult, inflater, false)
                                    }
                                } catch (ex: NullPointerException) {
                                    ex.printStackTrace()
                                }

                            }
                        }
                    }

                    override fun onFailure(call: Call<UKDeals?>, t: Throwable) {
                        try {
                            swipeRefreshLayout.isRefreshing = false
                            progress.visibility = View.GONE
                            masikiniCore!!.showToast(context!!.getString(R.string.please_check_your_internet))
                            t.printStackTrace()
                        } catch (ex: NullPointerException) {
                            ex.printStackTrace()
                        }
                    }
                })
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
            }


        }
    }

    /**
     * First link of the deal chain. It numbers and saves the US groups, draws up to three and then
     * starts fetchUkDeals; a failure ends the chain there.
     */
    private fun fetchUsDeals(inflater: LayoutInflater?, refresh: Boolean) {

        Log.e("Home", "deals refresh $refresh")

        // The running position starts at 0 when the request is made, so the US groups always take
        // the lowest positions.
        dealPosition = 0

        if (masikiniCore!!.isConnectingToInternet) {

            if (!refresh) progress.visibility = View.VISIBLE

            val call = masikiniCore!!.masikiniNetworkCall.usDeals(0)


            try {
                call.enqueue(object : Callback<UKDeals?> {
                    override fun onResponse(call: Call<UKDeals?>, response: retrofit2.Response<UKDeals?>) {

                        // Clearing happens in the response, just before refilling, so the UK
                        // callback appends to a list holding only this round's US groups.
                        ukDealsresultFull.clear()

                        swipeRefreshLayout.isRefreshing = false
                        progress.visibility = View.GONE
                        // From now on, view builds use stored data until something sets the flag
                        // back to "true".
                        masikiniCore!!.savePref("refreshHome", "false")
                        val ukDeals = response.body()



                        if (ukDeals != null && ukDeals.isStatus) {
                            ukDealsresult = ukDeals.results!!

                            if (ukDealsresult.size > 0) {


                                // Groups with dealCount values [12, 0, 5] become [12, 5] and get
                                // positions 0 and 1.
                                val iterator = ukDealsresult.iterator()
                                while (iterator.hasNext()) {
                                    if (iterator.next().dealCount == 0) {
                                        iterator.remove()
                                    }
                                }

                                for (result in ukDealsresult) {
                                    result.position = dealPosition
                                    val deals = ArrayList(result.deals!!)
                                    ukDealsresultFull.add(ParcelDealsResult(deals, result.dealCount, result.category!!, dealPosition))
                                    dealPosition++
                                }






                                Log.e("us deals size", ukDealsresult.size.toString())
                                try {

                                    if (ukDealsresult.size > 0) {

                                        // With refresh, every stored group is deleted before these
                                        // are stored; the UK groups are added after without
                                        // deleting, so the store ends up holding both sets.
                                        saveDeals(ukDealsresult, refresh)
                                        // The cached views drawn by fetchSavedDeals are removed
                                        // only now, once replacements are in hand.
                                        if (refresh) ukDealsLayout.removeAllViews()


                                        // With three or more groups exactly three are drawn and
                                        // the first becomes the trending block; with two or fewer,
                                        // no trending block appears.
                                        if (ukDealsresult.size >= 3) {
                                            ukDealsresult = ukDealsresult.subList(0, 3)
                                        }

                                        loadDeals(ukDealsresult, inflater, true)
                                    }

                                    // The UK fetch runs even when filtering left no US groups.
                                    fetchUkDeals(inflater, refresh)
                                } catch (ex: NullPointerException) {
                                    ex.printStackTrace()
                                }

                            } else {
                                fetchUkDeals(inflater, refresh)
                            }
                        }
                    }

                    override fun onFailure(call: Call<UKDeals?>, t: Throwable) {
                        try {
                            swipeRefreshLayout.isRefreshing = false
                            progress.visibility = View.GONE
                            masikiniCore!!.showToast(context!!.getString(R.string.please_check_your_internet))
                            t.printStackTrace()
                        } catch (ex: NullPointerException) {
                            ex.printStackTrace()
                        }
                    }
                })
            } catch (ex: NullPointerException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * A running group counter shared by both deal callbacks and reset by fetchUsDeals.
     */
    internal var dealPosition: Int = 0

    /**
     * Stores the groups in a single transaction, optionally wiping every stored UKDealsResult
     * first; copyToRealmOrUpdate merges rows that match existing ones.
     */
    private fun saveDeals(ukDealsresult: List<UKDealsResult>, refresh: Boolean) {

        if (realm.isClosed) {
            realm = Realm.getDefaultInstance()
        }

        try {
            Log.e(TAG, "saving deals")
            realm.beginTransaction()
            if (refresh) {
                val all = realm.where(UKDealsResult::class.java).findAll()
                all.deleteAllFromRealm()
            }
            realm.copyToRealmOrUpdate(ukDealsresult)
            realm.commitTransaction()

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Auto-cycling is stopped on both pause and destroy; the Realm is closed only if a
        // callback has not already closed it.
        slider.stopAutoCycle()
        if (!realm.isClosed)
            realm.close()

        Log.e(TAG, "Home fragment on destroy called")
    }

    override fun onPause() {
        super.onPause()
        // Closing here means any loader or callback that runs later must reopen the Realm, which
        // each one does.
        slider.stopAutoCycle()
        if (!realm.isClosed)
            realm.close()

        Log.e(TAG, "Home fragment on pause called")
    }

    override fun onResume() {
        super.onResume()
        Log.e(TAG, "Home fragment on resume called")
        val navigation = activity as MainActivity
        // Resets the drawer when Back returns from DealsList, whose MORE links had switched it to
        // deals.
        if (navigation.menuItemId != R.id.home) {
            navigation.navigationView!!.setCheckedItem(R.id.home)
            navigation.menuItemId = R.id.home
        }


        // The adapter exists only after getRecents has found at least one cart model.
        if (viewedProductsAdapter != null) viewedProductsAdapter!!.notifyDataSetChanged()


    }


    /**
     * Parcelable copies of every loaded group in position order, handed whole to DealsList. The
     * MORE handlers cast it to ArrayList, which holds because it is created as one and only
     * cleared and appended.
     */
    internal var ukDealsresultFull: MutableList<ParcelDealsResult> = ArrayList()
    internal lateinit var progress: ProgressBar
    internal lateinit var slider: SliderLayout
    /**
     * Nullable, but set in onCreateView before any loader runs, which the `!!` uses rely on.
     */
    internal var masikiniCore: MasikiniApplicationCore? = null
    /**
     * The latest response list, assigned in the deal callbacks and narrowed by subList before
     * drawing.
     */
    internal lateinit var ukDealsresult: MutableList<UKDealsResult>
    internal lateinit var recents: RecyclerView
    internal lateinit var recentsLayout: GridLayoutManager
    internal lateinit var ukDealsLayout: LinearLayout
    /**
     * The Realm is shared by all loaders, closed in onPause and onDestroy and reopened on demand.
     */
    internal lateinit var realm: Realm
    internal lateinit var recentsView: LinearLayout
    internal lateinit var swipeRefreshLayout: SwipeRefreshLayout

    internal var viewedProductsAdapter: ViewedProductsAdapter? = null
    internal lateinit var promos: WebView

    private fun checkLocation() {}

}
