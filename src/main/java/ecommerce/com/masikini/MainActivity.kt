/*
 * Hosts a navigation drawer, a toolbar with search, cart and wishlist actions, and one fragment
 * container (R.id.container), and changes screens by replacing the fragment in that container.
 * Drawer taps, toolbar actions, search submissions, back presses and notification intents all end
 * in such a replacement. onCreate wires the views, writes the "fetchCounts" and "refreshHome"
 * preferences, opens Home on a fresh start, reopens a CompletePayment screen when an Airtel or MTN
 * flag is "true", and then routes its launch intent through onNewIntent. The shared state is
 * menuItemId, the id of the screen last chosen, which blocks repeat navigation and survives
 * recreation, and fragment, the last fragment built. MasikiniApplicationCore supplies login
 * checks, preferences, dialogs and web views, while Realm holds search history and stored general
 * notifications.
 */
package ecommerce.com.masikini

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.facebook.login.LoginManager
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson

import de.hdodenhof.circleimageview.CircleImageView

import ecommerce.com.masikini.nav.WebViewActivity
import ecommerce.com.masikini.nav.cars.CarHome
import ecommerce.com.masikini.nav.cart.CartFrag
import ecommerce.com.masikini.nav.categories.AllCategories
import ecommerce.com.masikini.nav.deals.Deals
import ecommerce.com.masikini.nav.deals.DealsList
import ecommerce.com.masikini.nav.home.Home
import ecommerce.com.masikini.nav.notifications.NotificationPanel
import ecommerce.com.masikini.nav.orders.IncompleteOrders
import ecommerce.com.masikini.nav.orders.OrderTrackingDetails
import ecommerce.com.masikini.nav.orders.Orders
import ecommerce.com.masikini.nav.support.CustomerSupport
import ecommerce.com.masikini.nav.wallet.WalletFrag
import ecommerce.com.masikini.notificationModels.Order
import ecommerce.com.masikini.payment.AirtelMoney
import ecommerce.com.masikini.payment.CompletePayment
import ecommerce.com.masikini.productdetails.ActivityDetails
import ecommerce.com.masikini.realmmodels.NotificationsModelNew
import ecommerce.com.masikini.realmmodels.SuggestionsModel
import ecommerce.com.masikini.retrofit.models.SuggestionsResponse
import ecommerce.com.masikini.search.SearchResults
import ecommerce.com.masikini.search.SuggestionAdapter
import ecommerce.com.masikini.user.EditUserProfile
import ecommerce.com.masikini.user.UserUtils
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore

import io.realm.Realm

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar

import kotlin.UninitializedPropertyAccessException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own drawer item listener, so every drawer tap, including those fired by
 * performIdentifierAction, arrives at onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener, Serializable {
    /**
     * Read only when the contact page address is built, to supply the device model.
     */
    internal var userutils: UserUtils? = null

    /**
     * These four flags are set to true when the matching web page is opened from the drawer, and
     * nothing in this class resets them.
     */
    internal var termsshown: Boolean = false
    internal var policyshown: Boolean = false
    internal var aboutshown: Boolean = false
    internal var contactUsShown: Boolean = false

    internal var toolbar: Toolbar? = null
    internal var drawer: DrawerLayout? = null
    var navigationView: NavigationView? = null

    var userName: TextView? = null
    var user: TextView? = null
    var userImage: CircleImageView? = null

    /**
     * Id of the drawer or toolbar item whose screen is showing. It starts at 0, matches no item,
     * and is saved under "menu" so that picking the current screen again only closes the drawer.
     */
    var menuItemId: Int = 0

    /**
     * Holds the last web page address handed to loadInAppWebView.
     */
    private var url: String? = null

    /**
     * The fragment most recently created for the container. The search click listener tests it to
     * decide whether to refill the query.
     */
    internal var fragment: Fragment? = null
    /**
     * The fragment currently in the container, looked up again on each back press.
     */
    internal var frag: Fragment? = null
    private var fm: FragmentManager? = null

    /**
     * Stays true for 2000 ms after the first back press on Home with an empty back stack.
     */
    internal var doubleBackToExitPressedOnce: Boolean = false

    /**
     * Preference values read once in onCreate; only the exact string "true" reopens a
     * CompletePayment screen. A successful payment notification overwrites both with "".
     */
    internal var pendingOrder: String? = null
    internal var pendingOrderMtn: String? = null

    /**
     * Assigned in onCreateOptionsMenu; onBackPressed dereferences it with !!, so the options menu
     * must already exist when back is pressed on a top-level screen.
     */
    private var myMenuSearch: MenuItem? = null

    internal var masikiniCore: MasikiniApplicationCore? = null

    internal val TAG = "MainActivity"

    /**
     * Replaced each time a successful suggestions response arrives, and read by the suggestion
     * click handler through its cursor.
     */
    internal var suggestionAdapter: SuggestionAdapter? = null

    /**
     * Shown as the title of the drawer's version item.
     */
    internal var versionName = "2.9.5"


    /**
     * The core object must exist before any preference read or login check, and the header views
     * must be found before the drawer listener or setCounters use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        userutils = UserUtils(this)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        masikiniCore = MasikiniApplicationCore(this)
        drawer = findViewById(R.id.drawer_layout)
        navigationView = findViewById(R.id.nav_view)

        // Header view index 0 holds the name, user and avatar views that setUserInfo fills.
        val nHeader = navigationView!!.getHeaderView(0)

        val version = navigationView!!.menu.findItem(R.id.version)
        version.title = "Version $versionName"

        userName = nHeader.findViewById(R.id.username)
        user = nHeader.findViewById(R.id.user)
        userImage = nHeader.findViewById(R.id.userimage)

        pendingOrder = masikiniCore!!.getPref(Config.pending)
        pendingOrderMtn = masikiniCore!!.getPref(Config.pendingMtn)

        // "fetchCounts" makes onCreateOptionsMenu fetch the cart count from the network;
        // "refreshHome" is written here but not read in this class.
        masikiniCore!!.savePref("fetchCounts", "true")
        masikiniCore!!.savePref("refreshHome", "true")

        // Login-dependent drawer items are refreshed on every open, so a login or logout since the
        // last open shows without recreating the activity.
        val toggle = object : ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            override fun onDrawerOpened(drawerView: View) {
                masikiniCore!!.hideKeyboard(this@MainActivity)

                val login = navigationView!!.menu.findItem(R.id.login)
                val logout = navigationView!!.menu.findItem(R.id.logout)

                if (masikiniCore!!.isUserLoggedIn) {
                    // Rebuilding the options menu reruns onCreateOptionsMenu, which redraws the
                    // badges and asks for suggestions again.
                    invalidateOptionsMenu()
                    login.isVisible = false
                    logout.isVisible = true
                    masikiniCore!!.setUserInfo(userName!!, user!!, userImage!!, this@MainActivity)

                    // An avatar tap goes through the profile drawer action, so it passes the same
                    // login check as the drawer item.
                    userImage!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            navigationView!!.menu.performIdentifierAction(R.id.profile, 0)
                        }
                    })

                } else {
                    logout.isVisible = false
                    login.isVisible = true
                }
                super.onDrawerOpened(drawerView)
            }
        }
        drawer!!.setDrawerListener(toggle)
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        toggle.syncState()
        navigationView!!.setNavigationItemSelectedListener(this)

        // Only on a fresh start. After recreation the fragment manager restores the container and
        // onRestoreInstanceState brings back menuItemId. Because menuItemId is still 0 here, the
        // home action is not treated as a repeat.
        if (savedInstanceState == null) {
            navigationView!!.menu.performIdentifierAction(R.id.home, 0)
            navigationView!!.setCheckedItem(R.id.home)
        }
        try {
            // The payment screen is pushed on the "main" back stack entry above Home, so back
            // returns to Home. If both flags are "true", the MTN screen is committed last and ends
            // on top.
            if (pendingOrder == "true") {
                fragment = CompletePayment.newInstance("airtel")
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).addToBackStack("main").commit()
                }
            }
            if (pendingOrderMtn == "true") {
                fragment = CompletePayment.newInstance("mtn")
                val fragmentManager = supportFragmentManager
                val ft = fragmentManager.beginTransaction()
                ft.replace(R.id.container, fragment!!).addToBackStack("main").commit()
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Checks the app version only when online; otherwise the connection dialog is shown
        // instead.
        if (masikiniCore!!.isConnectingToInternet){
            masikiniCore!!.checkVersion(this)
        } else{
            masikiniCore!!.connectionDialog()
        }

        // Passing the launch intent through onNewIntent handles a notification tap the same way
        // whether it starts the activity or reaches one already running.
        onNewIntent(intent)
    }

    /**
     * setIntent makes later getIntent calls return this newest intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        Log.e(TAG, "on new intent called")
        val bundle = intent.extras
        if (bundle != null) {
            Log.e(TAG, "extras " + bundle.getBoolean("fromNotification") + "\n type : " + bundle.getString("type"))

            // The flag may arrive as a boolean extra or as the string "true". Only the boolean is
            // passed on as saved, so for extras {fromNotification:"true", type:"general"},
            // getBoolean gives false and the message is stored in Realm before the panel opens.
            if (bundle.getBoolean("fromNotification") || (bundle.getString("fromNotification")=="true")) {
                handleNotification(bundle, bundle.getBoolean("fromNotification"))
            }
        } else Log.e(TAG, "extras null")
    }

    /**
     * Checks run in a fixed order: close an open drawer, pop the back stack, send listed top-level
     * screens back to Home, require a second press to leave Home, and otherwise use the default
     * behaviour.
     */
    override fun onBackPressed() {
        fm = supportFragmentManager
        // Captured before any pop, so the checks below test the screen being left.
        frag = fm?.findFragmentById(R.id.container)

        Log.e(TAG, "back stack count : " + fm?.backStackEntryCount)
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else if (fm != null) {
            if (fm!!.backStackEntryCount > 0) {
                fm!!.popBackStack()
                // Search results are committed without a back stack entry under the "search" tag,
                // so that tagged fragment is removed as well when leaving search.
                if (frag is SearchResults) {
                    fragment = fm!!.findFragmentByTag("search")

                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.remove(fragment!!).commit()
                    }
                }
            } else if (frag is CartFrag || frag is SearchResults || frag is EditUserProfile || frag is CustomerSupport || frag is NotificationPanel ||
                    frag is Orders || frag is WebViewActivity || frag is AllCategories || frag is AirtelMoney || frag is IncompleteOrders
                    || frag is CompletePayment || frag is Deals || frag is DealsList || frag is WalletFrag || frag is CarHome) {
                // These screens are reached by replacing the container without a back stack entry,
                // so back leads to a new Home rather than closing the activity. The search box is
                // cleared and collapsed and Home becomes the checked item.
                masikiniCore?.clearStack(this)

                val searchView = myMenuSearch!!.actionView as SearchView
                searchView.setQuery("", false)
                searchView.isIconified = true

                menuItemId = R.id.home
                navigationView?.setCheckedItem(R.id.home)
                Log.e(TAG, "new home created")

                fragment = Home()

                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).commit()
                }
            } else if (fm!!.backStackEntryCount == 0 && frag is Home) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    finish()
                }
                doubleBackToExitPressedOnce = true
                Toast.makeText(this, "Press BACK again to exit", Toast.LENGTH_SHORT).show()
                // A Handler made with no arguments posts to the current thread's looper, here the
                // main thread.
                Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
            } else {
                super.onBackPressed()
            }
        }
    }


    /**
     * Runs again on every invalidateOptionsMenu call (onResume, drawer open), so the suggestions
     * request and all search listeners are installed again each time.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        myMenuSearch = menu.findItem(R.id.search)

        // The cart count is fetched only when "fetchCounts" is "true" and the device is online.
        if (masikiniCore!!.getPref("fetchCounts") == "true"){
            if (masikiniCore!!.isConnectingToInternet){
                masikiniCore!!.getCartCount(this, menu)
            }
        }

        // Badges are drawn from the counts held in Config, whichever branch above ran.
        masikiniCore!!.setBadge(this, menu, Config.cartCount, Config.wishCount)

        val mSearch = menu.findItem(R.id.search)
        val searchView = mSearch.actionView as SearchView

        // With safe calls, a missing core or network call object means no request and no
        // suggestions adapter.
        val call = masikiniCore?.masikiniNetworkCall?.getSuggestions()
        call?.enqueue(object : Callback<SuggestionsResponse> {
            override fun onResponse(call: Call<SuggestionsResponse>, response: Response<SuggestionsResponse>) {
                // A body whose status is not true leaves any earlier adapter and listener in
                // place.
                if (response.body()?.status == true) {
                    suggestionAdapter = SuggestionAdapter(this@MainActivity, response.body()?.results)

                    searchView.suggestionsAdapter = suggestionAdapter

                    //Set Clicklistener
                    searchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                        override fun onSuggestionClick(position: Int): Boolean {
                            // The adapter's cursor is moved to the tapped row, and its column 1 is
                            // used as the text. Submit is false, so the box is only filled and the
                            // user still has to submit.
                            val cursor = suggestionAdapter?.cursor
                            cursor?.moveToPosition(position)
                            val suggestion = cursor?.getString(1)
                            searchView.setQuery(suggestion, false)
                            return true
                        }

                        override fun onSuggestionSelect(position: Int): Boolean {
                            // Returning false leaves selection by keyboard or focus to the default
                            // handling.
                            return false
                        }
                    })
                }
            }

            override fun onFailure(call: Call<SuggestionsResponse>, t: Throwable) {
                try {
                    t.printStackTrace()
                    masikiniCore?.showToast("Please check your internet connection")
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }

            }

        })

        searchView.setOnSearchClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // When search expands while the last built fragment is SearchResults, the toolbar
                // title is put back into the box.
                val search = supportActionBar!!.title!!.toString()
                try {
                    if (fragment is SearchResults) {

                        searchView.setQuery(search, false)

                    }
                } catch (e: UninitializedPropertyAccessException) {
                    Log.e(TAG, "" + e)
                }

            }
        })

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(s: String): Boolean {
                Log.e(TAG, "search submitted")
                // A valid URL is never run as a text search. urlToDetails turns it into a map, and
                // only when its "success" entry is "true" does the product details screen open
                // with the map's id, provider and domain. Any exception is logged and the submit
                // is still consumed.
                val isUrl = URLUtil.isValidUrl(s)

                if (isUrl) {
                    try {
                        val urlDetails = masikiniCore?.urlToDetails(s)
                        if (urlDetails != null && urlDetails["success"] == "true") {
                            val intent = Intent(this@MainActivity, ActivityDetails::class.java)
                            intent.putExtra("itemId", urlDetails["id"])
                            intent.putExtra("provider", urlDetails["provider"])
                            intent.putExtra("domain", urlDetails["domain"])
                            startActivity(intent)
                            overridePendingTransition(R.anim.enter_right, R.anim.exit_left)

                        }
                    } catch (e: Exception) {
                        Log.e(TAG, "" + e.toString())
                    }

                } else {
                    // Non-URL text that contains a dot is ignored. For example "shoes" opens
                    // search results, while "abc.def" has no scheme, fails isValidUrl, and does
                    // nothing.
                    if (!s.contains("."))
                        callSearch(s)
                }

                return true
            }

            // The results fragment is tagged "search" and not added to the back stack, which is
            // how onBackPressed finds and removes it. Collapsing the view closes the box after
            // submit.
            private fun callSearch(query: String) {
                menuItemId = R.id.search
                fragment = SearchResults.newInstance(query)
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!, "search").commit()
                    searchView.onActionViewCollapsed()
                }
            }

            override fun onQueryTextChange(s: String): Boolean {
                // Returning false lets the search view handle typing in its default way, with no
                // live search.
                return false
            }
        })

        masikiniCore!!.hideKeyboard(this)
        return true
    }

    /**
     * Both toolbar icons need a logged-in user, or else they start the login flow. The wish branch
     * compares and stores R.id.wishlist, the drawer item's id, so the toolbar and drawer share one
     * menuItemId value and each skips reloading what the other opened.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.cart ->
                if (masikiniCore!!.isUserLoggedIn){
                    if (menuItemId != R.id.cart) {
                        fragment = CartFrag.newInstance(true)
                        if (fragment != null) {
                            val fragmentManager = supportFragmentManager
                            val ft = fragmentManager.beginTransaction()
                            ft.replace(R.id.container, fragment!!).commit()
                            navigationView!!.setCheckedItem(R.id.cart)
                            menuItemId = R.id.cart
                        }
                    }
                } else masikiniCore!!.Login(this)
            R.id.wish ->
                if (masikiniCore!!.isUserLoggedIn){
                    if (menuItemId != R.id.wishlist) {
                        fragment = CartFrag.newInstance(false)
                        if (fragment != null) {
                            val fragmentManager = supportFragmentManager
                            val ft = fragmentManager.beginTransaction()
                            ft.replace(R.id.container, fragment!!).commit()

                            navigationView!!.setCheckedItem(R.id.wishlist)
                            menuItemId = R.id.wishlist
                        }
                    }
                }else masikiniCore!!.Login(this)
            else -> return super.onOptionsItemSelected(item)
        }

        return true

    }

    /**
     * Refreshes the header and options menu each time the activity returns to the foreground,
     * picking up login or count changes made elsewhere.
     */
    override fun onResume() {
        super.onResume()
        Log.e(TAG, "resumed")
        setCounters()
    }

    /**
     * Choosing the current item again closes the drawer and returns false. Orders is exempt, so
     * reselecting it reloads the list. Every other choice clears the back stack before changing
     * the screen.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        if ((menuItemId == id) && (id != R.id.orders)) {
            drawer!!.closeDrawer(navigationView!!)
            return false
        }

        masikiniCore!!.clearStack(this)

        when (id) {

            R.id.cars -> {
                fragment = CarHome()
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).commit()
                }
            }

            R.id.home -> {
                masikiniCore!!.clearStack(this)
                fragment = Home()
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).commit()
                }
            }

            R.id.wishlist -> {
                if (masikiniCore!!.isUserLoggedIn) {
                    fragment = CartFrag.newInstance(false)
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.container, fragment!!).commit()
                    }
                } else
                    masikiniCore!!.Login(this)
            }
            R.id.cart -> {
                if (masikiniCore!!.isUserLoggedIn) {
                    fragment = CartFrag.newInstance(true)
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.container, fragment!!).commit()
                    }
                } else
                    masikiniCore!!.Login(this)
            }
            R.id.logout -> {

                val logoutDialogBuilder = AlertDialog.Builder(this)
                logoutDialogBuilder.setTitle("Sign Out")
                logoutDialogBuilder.setMessage("Are you sure you want to sign out?")
                // Sign-out ends the session in the core and also logs out of the Facebook and
                // Firebase Auth sessions, only after the user confirms.
                logoutDialogBuilder.setPositiveButton("Ok") { dialog, which ->
                    masikiniCore!!.logoutUser(this)
                    LoginManager.getInstance().logOut()
                    FirebaseAuth.getInstance().signOut()
                }

                logoutDialogBuilder.setNegativeButton("CANCEL") { dialog, which -> dialog.dismiss() }

                // The core builds and shows the dialog from the prepared builder.
                masikiniCore!!.buildDialogButton(this, logoutDialogBuilder)
            }

            R.id.categories -> {
                fragment = AllCategories()
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).commit()
                }
            }

            // Deletes every stored search suggestion in one Realm transaction. An
            // IllegalStateException from Realm is printed and the toast is skipped.
            R.id.clear -> try {
                val realm = Realm.getDefaultInstance()
                val search = realm.where(SuggestionsModel::class.java).findAll()
                Log.e(TAG, "" + search.toString())
                realm.beginTransaction()
                search.deleteAllFromRealm()
                realm.commitTransaction()
                realm.close()
                Toast.makeText(this, "Search history cleared", Toast.LENGTH_SHORT).show()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }

            // Items that need login uncheck themselves when login is missing, so the drawer does
            // not highlight a screen that never opened.
            R.id.contactus -> if (!masikiniCore!!.isUserLoggedIn) {
                masikiniCore!!.Login(this)
                if (item.isChecked)
                    item.isChecked = false
            } else {
                // Index 0 is used as the name and index 1 as the email in the query below.
                val userDetails = masikiniCore!!.userDetails

                val androidVersion = Build.VERSION.RELEASE
                val deviceName = userutils?.getDeviceName()
                // Uri.Builder encodes each query value, so names or device models with spaces or
                // symbols stay valid in the address.
                val builtUri = Uri.Builder()
                builtUri.scheme("https")
                        .authority("www.shop.example")
                        .appendPath("contact.php")
                        .appendQueryParameter("source", "android")
                        .appendQueryParameter("email", userDetails[1])
                        .appendQueryParameter("name", userDetails[0])
                        .appendQueryParameter("version", "2.9.5")
                        .appendQueryParameter("model", deviceName)
                        .appendQueryParameter("os", androidVersion)

                url = builtUri.build().toString()
                Log.e(TAG, "About url $url $userDetails")
                masikiniCore!!.loadInAppWebView(url!!, "Contact Us", this)
                contactUsShown = true
            }

            R.id.deals -> {
                fragment = Deals()
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).commit()
                }
            }

            R.id.incomplete_orders -> if (masikiniCore!!.isUserLoggedIn) {
                fragment = IncompleteOrders()
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).commit()
                }
            } else {
                masikiniCore!!.Login(this)
                if (item.isChecked)
                    item.isChecked = false
            }

            R.id.login -> masikiniCore!!.Login(this)

            R.id.notifications ->
                if (masikiniCore!!.isUserLoggedIn) {
                    fragment = NotificationPanel()
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.container, fragment!!).commit()
                    }
                } else {
                    masikiniCore!!.Login(this)
                    if (item.isChecked)
                        item.isChecked = false
                }
            R.id.support ->
                if (masikiniCore!!.isUserLoggedIn) {
                    fragment = CustomerSupport()
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.container, fragment!!).commit()
                    }
                } else {
                    masikiniCore!!.Login(this)
                    if (item.isChecked)
                        item.isChecked = false
                }
            R.id.orders ->
                if (masikiniCore!!.isUserLoggedIn) {
                    fragment = Orders()
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.container, fragment!!).commit()
                    }
                } else {
                    masikiniCore!!.Login(this)
                    if (item.isChecked)
                        item.isChecked = false
                }

            R.id.about -> {
                url = "https://www.shop.example/about.php?source=android"
                masikiniCore!!.loadInAppWebView(url!!, "About us", this)
                aboutshown = true
            }
            R.id.policy -> {
                url = "https://www.shop.example/privacyPolicy.php?source=android"
                masikiniCore!!.loadInAppWebView(url!!, "Privacy Policy", this)
                policyshown = true
            }
            R.id.profile -> if (masikiniCore!!.isUserLoggedIn) {
                fragment = EditUserProfile.newInstance()
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!).commit()
                }
            } else {
                masikiniCore!!.Login(this)
                if (item.isChecked)
                    item.isChecked = false
            }
            // Opens the system chooser with a plain text store link rather than a single share
            // target.
            R.id.share_app -> {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Get Masikini today")
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://" +
                        "play.google.com/store/apps/details?id=ecommerce.com.masikini")
                startActivity(Intent.createChooser(sharingIntent, "Share via..."))
            }
            R.id.terms -> {
                url = "https://www.shop.example/userAgreement.php?source=android"
                masikiniCore!!.loadInAppWebView(url!!, "User Agreement", this)
                termsshown = true
            }

            // Unlike the other login-gated items, this branch does not uncheck the item when login
            // is missing.
            R.id.wallet -> {
                if (masikiniCore!!.isUserLoggedIn) {
                    fragment = WalletFrag.newInstance()
                    if (fragment != null) {
                        val fragmentManager = supportFragmentManager
                        val ft = fragmentManager.beginTransaction()
                        ft.replace(R.id.container, fragment!!).commit()
                    }
                } else {
                    masikiniCore!!.Login(this)
                }
            }
        }

        // The drawer closes after every handled item, including those that only started login or
        // showed a dialog.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)

        // Login is not recorded as the current screen, because it starts a separate flow instead
        // of filling the container.
        if (id != R.id.login) {
            menuItemId = id
        }
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Restored under the same "menu" key in onRestoreInstanceState.
        outState.putInt("menu", menuItemId)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        menuItemId = savedInstanceState.getInt("menu")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cache cleanup runs on every destroy, including recreation after rotation.
        masikiniCore!!.deleteCache(this)
    }

    /**
     * Needs the header views found in onCreate. The menu rebuild that follows refreshes the badges
     * and, when allowed, the cart count.
     */
    fun setCounters() {

        masikiniCore!!.setUserInfo(userName!!, user!!, userImage!!, this)
        invalidateOptionsMenu()
    }

    /**
     * The "type" extra chooses how the "body" extra is read: order JSON, a search query, a payment
     * boolean or a page address. "general" uses the "message" and "title" extras, and unknown
     * types are ignored.
     */
    private fun handleNotification(bundle: Bundle, saved: Boolean) {
        when (bundle.getString("type")) {
            "orders" -> {
                // The body must be JSON for Order. Item id, name, transaction id, provider and
                // date are required by the !! calls below, and the screen is committed under the
                // "main" tag without a back stack entry.
                val myOrder = Gson().fromJson(bundle.getString("body"), Order::class.java)

                val productID = myOrder.itemId
                val productName = myOrder.name
                val TxnID = myOrder.gettID()
                val orderDate = myOrder.date
                val provider = myOrder.provider

                fragment = OrderTrackingDetails.newInstance(productID!!, productName!!, TxnID!!, provider!!, orderDate!!, myOrder.domain, myOrder.id)
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!, "main").commit()
                }
            }
            "search" -> {
                val searchString = bundle.getString("body")

                fragment = SearchResults.newInstance(searchString!!)
                if (fragment != null) {
                    val fragmentManager = supportFragmentManager
                    val ft = fragmentManager.beginTransaction()
                    ft.replace(R.id.container, fragment!!, "search").commit()
                }
            }
            "payment" -> {
                // parseBoolean gives true only for "true" in any letter case; null, "false" or any
                // other text does nothing.
                val status = java.lang.Boolean.parseBoolean(bundle.getString("body"))
                if (status) {
                    if (!masikiniCore!!.isUserLoggedIn)
                        masikiniCore!!.Login(this)
                    else {
                        // On success the cart and both payment flags are cleared, so
                        // CompletePayment is not reopened on the next launch, and Orders is shown.
                        masikiniCore!!.clearCart()
                        masikiniCore!!.savePref(Config.pending, "")
                        masikiniCore!!.savePref(Config.pendingMtn, "")
                        fragment = Orders()
                        if (fragment != null) {
                            val fragmentManager = supportFragmentManager
                            val ft = fragmentManager.beginTransaction()
                            ft.replace(R.id.container, fragment!!).commit()
                        }
                    }
                }
            }
            "promotions" -> {
                masikiniCore!!.loadInAppWebView(bundle.getString("body")!!, "Promotions", this)
            }
            "general" -> {
                Log.e(TAG, "general notification : \n" + bundle.getString("message") + "\n" + bundle.getString("title"))
                // Only notifications not flagged by a boolean extra are written to the table, then
                // the panel opens through the drawer action and its login check.
                if(!saved) {
                    addToNotificationsTable(bundle.getString("message"), bundle.getString("title"))
                }
                navigationView!!.menu.performIdentifierAction(R.id.notifications, 0)
            }
        }
    }

    /**
     * Saves a received general notification as a Realm row with title, message, a formatted date
     * and the current time in milliseconds.
     */
    private fun addToNotificationsTable(body: String?, title: String?) {
        try {
            Log.e(TAG, "add started")
            val calendar = Calendar.getInstance()

            // The pattern gives a two-digit day, a short month name in the device's default locale
            // and a four-digit year, separated by dashes.
            val dateFormat = SimpleDateFormat("dd-MMM-yyyy")
            val date = dateFormat.format(calendar.time)

            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            Log.e(TAG, "writing to realm...." + calendar.timeInMillis)

            val notification = NotificationsModelNew()
            notification.notificationTitle = title
            notification.notificationMessage = body
            notification.notificationDate = date
            notification.timeStamp = calendar.timeInMillis
            // copyToRealmOrUpdate inserts the row, or replaces an existing one when the model's
            // primary key matches.
            realm.copyToRealmOrUpdate(notification)
            realm.commitTransaction()
            realm.close()
        } catch (e: IllegalStateException) {
            // Realm state errors are printed and the notification is not stored, though the panel
            // still opens.
            e.printStackTrace()
        }

    }

}
