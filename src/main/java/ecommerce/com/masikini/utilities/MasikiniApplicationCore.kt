/*
 * Works as the app's Application class and as a helper that screens create with a Context, mostly
 * to reach one private SharedPreferences file that holds the login flag, first-launch flag, user
 * fields and the API token. Network helpers build a fresh Retrofit client for the v2 API on every
 * call and run asynchronous requests. Those requests register the FCM token, clear the cart, check
 * the app version, and fetch the cart and wishlist sizes into Config so menu badges can be drawn.
 * The cart count request always chains into the wishlist request, which then calls setBadge, so
 * counts reach the toolbar in that order. Other helpers show dialogs and toasts, turn product URLs
 * into a provider/domain/id map, format prices and trim the cache directory.
 */
package ecommerce.com.masikini.utilities

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.crashlytics.android.Crashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.mikepenz.actionitembadge.library.ActionItemBadge

import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.WebViewActivity
import ecommerce.com.masikini.retrofit.RetrofitInterface
import ecommerce.com.masikini.retrofit.models.FCMModel
import ecommerce.com.masikini.retrofit.models.Results
import ecommerce.com.masikini.retrofit.models.V2Response
import ecommerce.com.masikini.user.LoginSignup

import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration

import java.io.File
import java.math.BigDecimal
import java.net.MalformedURLException
import java.net.URL
import java.text.DecimalFormat
import java.text.ParseException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MasikiniApplicationCore : Application {

    /**
     * Zero is the value of Context.MODE_PRIVATE, so the preferences file can be read only by this
     * app.
     */
    internal var PRIVATE_MODE = 0


    /**
     * These three lateinit fields are set only by the Context constructor; any method that reads
     * them on an instance made by the no-argument constructor throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var _context: Context
    internal lateinit var pref: SharedPreferences
    internal lateinit var editor: SharedPreferences.Editor
    /**
     * This getter runs getMasikiniNetworkCall on every read, so each access builds a new client
     * and replaces okHttpClient.
     */
    internal val masikiniNetworkCall: RetrofitInterface get() = getMasikiniNetworkCall()
    internal val TAG = "APP Core"
    /**
     * Holds only the client built most recently, so cancelAllCalls can reach only requests made
     * through that client.
     */
    internal var okHttpClient: OkHttpClient? = null


    /**
     * The system uses this constructor when it creates the Application, and it leaves _context,
     * pref and editor unset.
     */
    constructor() {}

    /**
     * One editor is created here and shared by every write in this instance, and each write
     * commits straight away.
     */
    constructor(context: Context) {
        this._context = context
        this.pref = this._context.getSharedPreferences(PREF_NAME, PRIVATE_MODE)
        this.editor = pref.edit()
    }

    /**
     * Goes through every network the ConnectivityManager reports and returns true at the first one
     * in the CONNECTED state, or false if none is connected.
     */
    val isConnectingToInternet: Boolean get() {
        val connectivity = _context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivity != null) {
            val info = connectivity.allNetworkInfo
            if (info != null)
                for (i in info.indices)
                    if (info[i].state == NetworkInfo.State.CONNECTED) {
                        return true
                    }

        }
        return false
    }

    /**
     * Defaults to true when the key is missing, so a fresh install, or prefs wiped by logoutUser,
     * reads as a first launch.
     */
    val isFirstTimeLaunch: Boolean
        get() = pref.getBoolean(IS_FIRST_TIME_LAUNCH, true)

    /**
     * commit writes to disk synchronously, so the flag is saved before this returns.
     */
    fun setFirstTimeLaunch(isFirstTime: Boolean) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime)
        editor.commit()
    }

    /**
     * The order is name, email, photo, and callers depend on it. A missing key becomes the text
     * "null", because "" + null concatenates the word.
     */
    val userDetails: ArrayList<String>
        get() {
            val data = ArrayList<String>()
            data.add("" + pref.getString(KEY_NAME, null))
            data.add("" + pref.getString(KEY_EMAIL, null))
            data.add("" + pref.getString(KEY_PHOTO, null))
            return data
        }

    /**
     * Defaults to false, so the user counts as logged out until createUserLoginSession has run.
     */
    val isUserLoggedIn: Boolean
        get() = this.pref.getBoolean(IS_USER_LOGIN, false)

    /**
     * Opens the local database file "masikini.realm" at schema version 1. If the schema needs a
     * migration, the file is deleted and rebuilt, so locally stored data is lost.
     */
    private fun initRealm() {
        Realm.init(this)
        val config = RealmConfiguration.Builder()
            .name("masikini.realm")
            .schemaVersion(1)
            .deleteRealmIfMigrationNeeded()
            .build()
        Realm.setDefaultConfiguration(config)
    }

    /**
     * The count is read once before the loop because popBackStack is asynchronous, and one pop is
     * queued per entry that existed at the start.
     */
    fun clearStack(activity: Context) {
        val manager = (activity as FragmentActivity).supportFragmentManager
        val count = manager.backStackEntryCount
        for (i in 0 until count) {
            manager.popBackStack()
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside it, so the user has to choose Settings,
     * which opens the system settings screen, or Cancel.
     */
    fun connectionDialog() {
        val builder = AlertDialog.Builder(_context)
        builder.setMessage("Failed to connect to Internet, Please check your internet Settings")
            .setTitle("Please Note!")
            .setCancelable(false)
            .setPositiveButton("Settings") { di, _ ->
                val settingsIntent = Intent(android.provider.Settings.ACTION_SETTINGS)
                _context.startActivity(settingsIntent)
                di.dismiss()
            }
            .setNegativeButton("Cancel") { di, _ -> di.dismiss() }
        // buildDialogButton creates and shows the dialog and colours its buttons, so nothing else
        // is needed here.
        buildDialogButton(_context, builder)
    }

    //Toast message
    fun showToast(message: String) {
        // A NullPointerException while showing the toast is only logged.
        try {
            Toast.makeText(_context, message, Toast.LENGTH_SHORT).show()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

    }

    //Toast message
    fun showToast(message: Int) {
        // This overload takes a string resource id, not text.
        Toast.makeText(_context, message, Toast.LENGTH_SHORT).show()
    }

    //creates user session
    fun createUserLoginSession() {
        // This sets only the flag. The name, email and token are stored separately through
        // savePref with the KEY_ constants.
        editor.putBoolean(IS_USER_LOGIN, true)
        editor.commit()
    }

    /**
     * When logged in, userName shows the email (data[1]) and user shows the name (data[0]). The
     * same pair is also passed to Crashlytics so crash reports carry the account.
     */
    fun setUserInfo(userName: TextView, user: TextView, userImage: ImageView, activity: Activity) {

        try {
            if (this.isUserLoggedIn) {
                val data = userDetails
                userName.text = data[1]
                user.text = data[0]
                userImage.setImageResource(R.drawable.launch_icon)
                Crashlytics.setUserEmail(data[1])
                Crashlytics.setUserName(data[0])
                Log.e(TAG, "" + data[0] + " " + data[1] + " " + data[2])
            } else {
                userName.text = ""
                user.text = ""
                userImage.setImageResource(R.drawable.launch_icon)
                Log.e(TAG, "not logged in")
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
    }

    //logouts user
    fun logoutUser(activity: Activity) {
        // clear removes every key in the file, including the token, the user fields and the
        // first-launch flag.
        editor.clear()
        editor.commit()

        // The counters are reset before setCounters refreshes the screen. The cast means the
        // activity must be a MainActivity, or a ClassCastException is thrown.
        Config.cartCount = 0
        Config.wishCount = 0
        (activity as MainActivity).setCounters()
        this.showToast("Logged out")

    }

    /**
     * Every call builds a new lenient Gson, a new OkHttpClient with 60-second read and connect
     * timeouts, and a new Retrofit instance on Config.BASEURLV2. Lenient Gson accepts JSON that is
     * not strictly well-formed.
     */
    fun getMasikiniNetworkCall(): RetrofitInterface {

        val gson = GsonBuilder()
            .setLenient()
            .create()


        okHttpClient = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS)
            .build()


        val adapter = Retrofit.Builder()
            .baseUrl(Config.BASEURLV2)
            .addConverterFactory(GsonConverterFactory.create(gson))


        // The non-null assertion holds because okHttpClient was assigned a few lines earlier in
        // this same call.
        return adapter.client(okHttpClient!!).build().create(RetrofitInterface::class.java)

    }

    fun cancelAllCalls() {
        if (okHttpClient != null) {

            Log.e(TAG, "calls cancelled")
            // Cancels both queued and running calls on that client's dispatcher, and those calls
            // then get onFailure.
            okHttpClient!!.dispatcher().cancelAll()
        }
    }


    fun savePref(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()

    }

    /**
     * The first vararg, if given, is the default when the key is missing; otherwise the default is
     * an empty string. For example, getPref("token") on fresh prefs returns "".
     */
    fun getPref(key: String, vararg value: String): String {
        var data = ""

        if (value.isNotEmpty()) {
            data = pref.getString(key, value[0]).toString()
        } else {
            data = pref.getString(key, "").toString()
        }


        return data
    }

    fun sendRegistrationToServer(token: String, username: String) {
        // The username, the literal source "android" and the token are packed into the model, then
        // read back with !!, and the stored "token" pref is sent with the request for
        // authorisation.
        val fcmModel = FCMModel(username, "android", token)

        // Regist details to server
        val callForServer = getMasikiniNetworkCall().register_new_token(fcmModel.userId!!, fcmModel.token!!, fcmModel.source!!, getPref("token"))

        try {
            // Both callbacks only log, so neither a successful nor a failed registration changes
            // any state here.
            callForServer.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    Log.e(TAG, "registration to server success " + response.body()?.message + " " + username)

                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        Log.e(TAG, "registration to server failed")
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            // This catch handles a synchronous exception from enqueue itself, not a network
            // failure, which goes to onFailure.
            this.showToast("Connection Error")
        }


    }

    fun getProgressDialog(): AlertDialog {
        // The padding is in raw pixels and does not scale with screen density.
        val llPadding = 30
        val ll = LinearLayout(_context)
        ll.orientation = LinearLayout.HORIZONTAL
        ll.setPadding(llPadding, llPadding, llPadding, llPadding)
        ll.gravity = Gravity.CENTER
        // Each view gets its own LayoutParams object, so the ProgressBar and TextView do not share
        // and change the same instance.
        var llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        ll.layoutParams = llParam

        val progressBar = ProgressBar(_context)
        progressBar.isIndeterminate = true
        progressBar.setPadding(0, 0, llPadding, 0)
        progressBar.layoutParams = llParam

        llParam = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        llParam.gravity = Gravity.CENTER
        val tvText = TextView(_context)
        tvText.text = "Please Wait...."
        tvText.setTextColor(Color.parseColor("#000000"))
        tvText.textSize = 20f
        tvText.layoutParams = llParam

        ll.addView(progressBar)
        ll.addView(tvText)

        val builder = AlertDialog.Builder(_context)
        builder.setCancelable(true)
        builder.setView(ll)

        val dialog = builder.create()
        // The dialog is shown before its window attributes are changed, because the window is set
        // up by show. The caller gets it back already visible and must dismiss it.
        dialog.show()
        if (dialog.window != null) {
            val layoutParams = WindowManager.LayoutParams()
            layoutParams.copyFrom(dialog.window!!.attributes)
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT
            dialog.window!!.attributes = layoutParams
        }
        return dialog
    }


    // build buttons

    fun buildDialogButton(context: Context?, builder: AlertDialog.Builder?) {
        var negativeButton: Button?
        var positiveButton: Button?
        try {
            val dialog: AlertDialog?
            dialog = builder?.create()
            dialog?.show()
            negativeButton = dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)
            positiveButton = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
            if (context != null) {
                val resources = context.resources
                if (resources != null) {
                    val negativeButtonColor = resources.getColor(android.R.color.holo_red_dark)
                    negativeButton?.setTextColor(negativeButtonColor)
                }
            }
            if (context != null) {
                val resources = context.resources
                if (resources != null) {
                    val positiveButtonColor = resources.getColor(android.R.color.holo_green_dark)
                    positiveButton?.setTextColor(positiveButtonColor)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A plain message dialog with one "Ok" button that only closes it.
     */
    fun checkInternetDialog(message: String) {
        val builder = AlertDialog.Builder(_context)
        builder.setMessage(message)
            .setNegativeButton("Ok") { _, _ -> }
        this.buildDialogButton(_context, builder)
    }

    /**
     * Does nothing when logged out. Otherwise it fetches the cart for the stored KEY_EMAIL value
     * and, whatever the outcome, asks for the wishlist count, which then refreshes both badges.
     */
    fun getCartCount(activity: Activity, menu: Menu) {

        if (this.isUserLoggedIn) {
            val username = getPref(MasikiniApplicationCore.KEY_EMAIL)
            val call = getMasikiniNetworkCall().get_cart(username, getPref("token"))

            try {
                call.enqueue(object : Callback<V2Response> {
                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        Log.e(TAG, "" + response.body()?.message + " status " + response.body()?.status)
                        try {
                            // A null body, status or results throws a NullPointerException that is
                            // caught below. Config.cartCount then keeps its previous value.
                            if (response.body()!!.status!!) {

                                val data = variationArray(response.body()!!.results!!)!!
                                Config.cartCount = data.size

                                Log.e(TAG, "cart count " + data.size)
                            }
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }

                        // This runs even when the cart response failed to parse, so the badges are
                        // still redrawn, using the previous cart count.
                        getWishCount(username, activity, menu)

                    }

                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        try {
                            Log.e("cartcount", "error")
                            showToast(_context.getString(R.string.please_check_your_internet))
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                this.showToast("Connection Error")
            }


        }


    }

    /**
     * Requires a non-null username and activity when logged in, because both are forced with !!.
     * On a successful reply it stores the wishlist size and redraws the badges.
     */
    fun getWishCount(username: String?, activity: Activity?, menu: Menu) {

        if (this.isUserLoggedIn) {


            val call = getMasikiniNetworkCall().get_wishlist(username!!, getPref("token"))

            try {
                call.enqueue(object : Callback<V2Response> {
                    override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                        if (response.body() != null) {
                            // A second instance reads and writes the same preferences file,
                            // because PREF_NAME is shared. "fetchCounts" is set to "false"
                            // whenever any body comes back, even if status is false.
                            val core = MasikiniApplicationCore(activity!!.applicationContext)
                            core.savePref("fetchCounts", "false")
                            if (response.body()!!.status!!) {

                                val data = variationArray(response.body()!!.results!!)!!
                                Config.wishCount = data.size
                                // Uses Config.cartCount as set by the getCartCount call that
                                // started this chain.
                                setBadge(activity, menu, Config.cartCount, Config.wishCount)
                            }
                        }

                    }

                    override fun onFailure(call: Call<V2Response>, t: Throwable) {
                        try {
                            showToast(R.string.please_check_your_internet)
                            t.printStackTrace()
                        } catch (e: NullPointerException) {
                            e.printStackTrace()
                        }

                    }
                })
            } catch (e: Exception) {
                e.printStackTrace()
                this.showToast("Connection Error")
            }

        }


    }

    // parses the price and drops the fractional part
    @Throws(ParseException::class)
    fun dollarConversion(price: String): BigDecimal {
        val decimalFormat: DecimalFormat
        decimalFormat = DecimalFormat()
        decimalFormat.isParseBigDecimal = true
        // The parse goes through BigDecimal, then Double, then Int, so the fraction is cut toward
        // zero: "1,234.56" gives 1234 and "-2.7" gives -2. Grouping and decimal symbols follow the
        // default locale, and text that cannot be parsed throws ParseException.
        return BigDecimal.valueOf(java.lang.Double.parseDouble((decimalFormat.parse(price) as BigDecimal).toString()).toInt().toLong())
    }

    /**
     * Only logged-in users get badges. The cart and wish menu items are redrawn with their icons
     * and red counts, so the menu must contain both ids.
     */
    fun setBadge(activity: Activity?, menu: Menu, cartCount: Int, wishcount: Int) {
        if (this.isUserLoggedIn) {
            Log.e(TAG, "cart count/wish count " + cartCount + "/" + wishcount)

            val item = menu.findItem(R.id.cart)
            ActionItemBadge.update(
                activity, item, ContextCompat.getDrawable(_context, R.drawable.cart24),
                ActionItemBadge.BadgeStyles.RED, cartCount
            )

            val itemWish = menu.findItem(R.id.wish)
            ActionItemBadge.update(
                activity, itemWish, ContextCompat.getDrawable(_context, R.drawable.favorites24),
                ActionItemBadge.BadgeStyles.RED, wishcount
            )


        }

    }


    /**
     * Replaces the fragment in R.id.container without adding to the back stack, so Back does not
     * return to the previous fragment.
     */
    fun loadInAppWebView(url: String, title: String, context: Context) {
        val webViewActivity = WebViewActivity.newInstance(url, title)
        val manager = (context as FragmentActivity)
            .supportFragmentManager
        val fragmentTransaction = manager.beginTransaction()

        fragmentTransaction.replace(R.id.container, webViewActivity).commit()


    }

    /**
     * Unlike loadInAppWebView, this adds the transaction to the back stack under "main", so Back
     * goes back to the previous screen, and it passes fromCart on to the web view.
     */
    fun loadInAppWebViewVisa(url: String, title: String, context: Context, fromCart: Boolean) {
        val webViewActivity = WebViewActivity.newInstance(url, title, fromCart)

        val manager = (context as FragmentActivity)
            .supportFragmentManager
        val fragmentTransaction = manager.beginTransaction()

        fragmentTransaction.replace(R.id.container, webViewActivity).addToBackStack("main").commit()


    }


    fun formatCash(money: String): String {
        // Pattern "#,###,###" keeps no decimals and rounds half-even, so "1234567.8" becomes
        // "1,234,568". Text that is not numeric throws NumberFormatException.
        val formatter = DecimalFormat("#,###,###")
        return formatter.format(java.lang.Double.parseDouble(money))
    }

    //clears the user's cart on the server
    fun clearCart() {
        // The "username" key read here is the same key as KEY_EMAIL.
        val call = getMasikiniNetworkCall().clearCart(getPref("username"), getPref("token"))

        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {
                    if (response.body() != null) {
                        if (response.body()!!.status!!) {
                            // Only the counter is reset. The badge is not redrawn here, so it
                            // changes on the next setBadge call.
                            Config.cartCount = 0
                        }
                    }
                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        t.printStackTrace()
                        showToast("Please check your internet connection")
                    } catch (e: NullPointerException) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            this.showToast("Connection Error")
        }


    }


    /**
     * Converts one JSON element to a Results object. A null element gives null, which checkVersion
     * relies on when results is missing.
     */
    fun variationObject(data: com.google.gson.JsonElement?): Results? {
        val listType = object : TypeToken<Results>() {

        }.type

        return Gson().fromJson<Results>(data, listType)


    }

    /**
     * Expects a JSON array of Results. Callers apply !! to the result and use its size as a count.
     */
    fun variationArray(data: com.google.gson.JsonElement): ArrayList<Results>? {
        val listType = object : TypeToken<ArrayList<Results>>() {

        }.type
        return Gson().fromJson<ArrayList<Results>>(data, listType)


    }

    /**
     * The context must be an Activity. The login screen slides in from the right while the current
     * one exits to the left.
     */
    fun Login(context: Context) {
        (context as Activity).startActivity(Intent(context, LoginSignup::class.java))
        context.overridePendingTransition(R.anim.enter_right, R.anim.exit_left)
    }

    /**
     * Acts only when the keyboard is taking input. With no focused view, currentFocus!! throws and
     * the exception is caught.
     */
    fun hideKeyboard(context: Activity) {
        val inputManager = (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        if (inputManager.isAcceptingText)
            try {
                inputManager.hideSoftInputFromWindow(context.currentFocus!!.windowToken, 0)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }
    }

    /**
     * Compares dot-separated numeric parts in turn and returns -1, 0 or 1. For "1.2.10" against
     * "1.2.9", index 2 compares 10 with 9 and gives 1; a non-numeric part such as "3b" throws
     * NumberFormatException.
     */
    private fun versionCompare(str1: String, str2: String): Int {
        val vals1 = str1.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val vals2 = str2.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var i = 0
        // set index to first non-equal ordinal or length of shortest version string
        while (i < vals1.size && i < vals2.size && vals1[i] == vals2[i]) {
            i++
        }
        // compare first non-equal ordinal number
        return if (i < vals1.size && i < vals2.size) {
            val diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]))
            Integer.signum(diff)
        } else
        // the strings are equal or one string is a substring of the other
        // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            Integer.signum(vals1.size - vals2.size)
    }

    /**
     * Asks the server for the latest "android" version and compares it with the installed
     * versionName. Only a strictly older install gets the forced update dialog.
     */
    fun checkVersion(activity: Activity) {

        Log.e(TAG, "checking app version")
        val call: Call<V2Response>
        call = getMasikiniNetworkCall()._get_app_version("android")

        try {
            call.enqueue(object : Callback<V2Response> {
                override fun onResponse(call: Call<V2Response>, response: Response<V2Response>) {

                    val data = response.body()
                    if (data != null) {
                        data.status
                    }
                    // If the body or its results are missing, model and version are null and no
                    // dialog is shown.
                    val model = variationObject(data?.results)
                    val version: String? = model?.app_version

                    Log.e(TAG, " app version " + version)
                    try {
                        val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                        val localVersion = pInfo.versionName
                        // The prompt appears only when the installed version is strictly older (and
                        // known). It cannot be cancelled, so the user must pick Update or Exit.
                        if (version != null && versionCompare(localVersion, version) < 0) {
                            val builder = AlertDialog.Builder(activity)
                            builder.setMessage("Please update your application")
                                .setTitle("Please Note!")
                                .setIcon(R.drawable.launch_icon)
                                .setCancelable(false)
                                .setPositiveButton("Update") { di, _ ->
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    // Update opens the app's store page with an ACTION_VIEW
                                    // intent; Exit finishes only this activity.
                                    intent.data = Uri.parse("https://play.google.com/store/apps/details?id=ecommerce.com.masikini")
                                    activity.startActivity(intent)

                                    di.dismiss()
                                }
                                .setNegativeButton("Exit") { di, _ ->
                                    activity.finish()
                                    di.dismiss()
                                }
                            buildDialogButton(activity, builder)
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<V2Response>, t: Throwable) {
                    try {
                        // Any failure, including a call cancelled by cancelAllCalls, shows the
                        // no-internet toast.
                        showToast(R.string.please_check_your_internet)

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            this.showToast("Sorry. An error occured")
        }


    }

    // clears the cache directory once it grows beyond 50 MB
    fun deleteCache(context: Context) {
        val dir: File
        val dirSize: Double
        try {
            dir = context.cacheDir
            // Byte count times 1e-6 gives decimal megabytes: 60,000,000 bytes gives 60.0, which is
            // over 50 and triggers the delete. Any error while measuring returns at once without
            // deleting.
            dirSize = (getDirSize(dir) * 1e-6)


        } catch (e: Exception) {
            return
        }

        try {

            if (dirSize > 50) {
                Log.e(TAG, "cache size : " + dirSize)
                // deleteDir also tries to remove cacheDir itself once it is empty. Errors during
                // deletion are swallowed.
                deleteDir(dir)
            } else {
                Log.e(TAG, "no delete. cache size : $dirSize")
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Deletes depth-first, children before their parent, and stops at the first child that cannot
     * be deleted, returning false and leaving the rest. A null or missing path returns false.
     */
    private fun deleteDir(dir: File?): Boolean {
        if (dir != null && dir.isDirectory()) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
            return dir.delete()
        } else return if (dir != null && dir.isFile()) {
            dir.delete()
        } else {
            false
        }
    }

    /**
     * Adds up file lengths recursively. If listFiles returns null, the loop throws, and
     * deleteCache catches that and skips the cleanup.
     */
    private fun getDirSize(dir: File?): Long {
        var size: Long = 0
        for (file in dir!!.listFiles()) {
            if (file != null && file.isDirectory) {
                size += getDirSize(file)
            } else if (file != null && file.isFile) {
                size += file.length()
            }
        }
        return size
    }

    /**
     * Reads the id from the query first. The query is split on "%2F" (an encoded slash) and the
     * last piece is kept, so "u=%2Fitm%2F12345" gives "12345". If that piece still contains "&",
     * or the query has no "%2F", the path is used instead.
     */
    fun getIdFromUrl(url: URL): String {
        var product_id = ""
        if (url.query != null) {
            val query = url.query.toString()
            Log.e("query string", "" + query)

            product_id = query.split("%2F").lastOrNull().orEmpty()
            if (product_id.contains("&") || !query.contains("%2F")) {
                product_id = ""
            }
            Log.e("query string id", "" + product_id)

        }//get the id from query string
        // Takes the last path segment, or the one before it if the last starts with "ref".
        // "/dp/B0001/ref=sr_1" gives "B0001", and "/itm/12345" gives "12345".
        if (product_id == "") {
            val path = url.path
            val segments = path.split("/")
            Log.e("path", "" + segments)

            product_id = if (segments.lastOrNull().orEmpty().startsWith("ref")) {
                segments[segments.size - 2]
            } else {
                segments[segments.size - 1]
            }
        }// get the id from the last path
        return product_id
    }

    @Throws(MalformedURLException::class)
    fun urlToDetails(searchTerm: String): HashMap<String,String> {
        val url = URL(searchTerm)
        val host = url.host
        var provider: String
        var domain: String
        var product_id = ""
        var success = "false"


        var domainTemp = host.split(".")
        // The label before the top-level domain (and a "co" before "uk"): "www.amazon.co.uk" and
        // "ebay.com" give "amazon" and "ebay"; a host with no dot gives "".
        provider = domainTemp.dropLast(1).lastOrNull { it != "co" }.orEmpty()
        var domainTempLast = domainTemp.lastOrNull().orEmpty()

        domain = if ((domainTempLast == "uk") && (provider == "amazon" || provider == "ebay")) {

            provider += "uk"
            "uk"
        } else {
            ""
        }

        // ".com" and ".us" hosts of a matching provider get domain "us". Other top-level domains
        // leave domain as "" but can still succeed.
        if ((domainTemp.lastOrNull().orEmpty() == "us" || domainTemp.lastOrNull().orEmpty() == "com") && (provider == "amazon" || provider == "ebay")) domain = "us"

        // Only the four provider strings listed are accepted. Any other shows a toast and returns
        // success "false" with an empty id.
        when (provider) {
            "amazon", "amazonuk", "ebay", "ebayuk" -> {

                success = "true"
                product_id = getIdFromUrl(url)
            }
            else -> {
                this.showToast("Invalid url")
            }
        }//get query string
        Log.e("URLTODETAILS", "$provider domain $domain")

        return hashMapOf(
            "provider" to provider,
            "domain" to domain,
            "id" to product_id,
            "success" to success
        )
    }

    /**
     * Runs when the system creates this class as the Application. Realm is set up first so its
     * default configuration exists before any screen opens a Realm, and Crashlytics is started
     * after it.
     */
    override fun onCreate() {
        super.onCreate()
        initRealm()
        Fabric.with(this, Crashlytics())
    }

    companion object {

        // Sharedpref file name
        private val PREF_NAME = "masikini-core"

        // All Shared Preferences Keys
        private val IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch"
        /**
         * Both flags live in the same file as the user fields, so logoutUser's clear resets them
         * too.
         */
        private val IS_USER_LOGIN = "IsUserLoggedIn"

        // User name (make variable public to access from outside)
        val KEY_NAME = "name"

        // Email address (make variable public to access from outside)
        val KEY_EMAIL = "username"

        val KEY_PHONE = "phone"

        val KEY_PHOTO = "photo"

        /**
         * On API 24 and above it uses the two-argument call with FROM_HTML_MODE_LEGACY; older
         * releases have only the one-argument form.
         */
        fun fromHtml(source: String): Spanned {
            val result: Spanned
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                result = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
            } else {
                result = Html.fromHtml(source)
            }
            return result
        }
    }
}
