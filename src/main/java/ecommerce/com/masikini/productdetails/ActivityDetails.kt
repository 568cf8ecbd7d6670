/*
 * Shows one product or car in a single container, chosen either from intent extras or, when no
 * provider extra is given, from the query parameters of the link that opened the activity.
 * onCreate works out itemId, provider and domain, then either fetches car details asynchronously
 * and shows CarDetails, or shows ProductDetails at once. Cart and wishlist menu items swap a
 * CartFrag into the same container and record menuItemId. onBackPressed removes a "cart"-tagged
 * fragment, pops the back stack, and when the stack is empty returns to MainActivity if the screen
 * came from a link.
 */
package ecommerce.com.masikini.productdetails

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ecommerce.com.masikini.MainActivity
import ecommerce.com.masikini.R
import ecommerce.com.masikini.nav.cars.CarDetails
import ecommerce.com.masikini.nav.cart.CartFrag
import ecommerce.com.masikini.retrofit.models.CarDetailsModel
import ecommerce.com.masikini.utilities.Config
import ecommerce.com.masikini.utilities.MasikiniApplicationCore
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActivityDetails : AppCompatActivity() {

    internal lateinit var toolbar: Toolbar
    internal lateinit var masikiniCore: MasikiniApplicationCore
    internal var fromWishlist: Boolean = false
    internal var itemId: String? = null
    internal var provider: String? = null
    /**
     * Defaults to an empty string and is only overwritten by non-null values, so the domain!!
     * calls in the product branch cannot throw for lack of a domain.
     */
    internal var domain: String? = ""
    /**
     * Holds R.id.cart or R.id.wish for the panel last opened, or 0; the menu handler ignores a tap
     * on the item already recorded here.
     */
    private var menuItemId = 0
    /**
     * Set only on the link path, where there is no earlier in-app screen to go back to.
     */
    internal var goHome: Boolean = false
    /**
     * Shared scratch reference, reassigned by onCreate, onBackPressed and onOptionsItemSelected in
     * turn.
     */
    internal var fragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.activity_products)

        // Created before the link handling below, which uses it for web views and network calls.
        this.masikiniCore = MasikiniApplicationCore(this)

        // Toolbar
        toolbar = findViewById(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Routes the toolbar's up arrow through the custom back logic, so open cart panels are
        // closed before the activity itself.
        this.toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@ActivityDetails.onBackPressed()
            }
        })


        val intent = this.intent
        val args = intent.extras
        if (args != null) {
            this.itemId = args.getString("itemId")
            this.provider = args.getString("provider")
            if (args.getString("domain") != null) {
                this.domain = args.getString("domain")
            }
            try {
                // Bundle.getBoolean returns false when the key is absent, so only an explicit true
                // marks a wishlist launch.
                this.fromWishlist = args.getBoolean("fromWishlist")
                Log.e("fromwish act", "" + this.fromWishlist)
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }

        // opened from a link: read item, provider and car flag from the intent data
        var isCarDetail = false
        // A missing provider extra means the activity was opened from a link; a missing intent
        // data makes uri!! throw, which the catch turns into a jump to MainActivity.
        if (this.provider == null) {
            Log.e("from intent", "")
            try {
                this.goHome = true
                val uri = this.intent.data

                this.itemId = uri!!.getQueryParameter("p")
                isCarDetail = uri.getBooleanQueryParameter("car", false)
                if (uri.getQueryParameter("domain") != null) {
                    this.domain = uri.getQueryParameter("domain")
                }

                val providerCode = uri.getQueryParameter("provider")
                if (providerCode != null) {
                    // Short codes map to provider names, e.g. provider=amUk gives "amazonuk"; an
                    // unknown code leaves provider null, so the product branch later only logs.
                    when (providerCode) {
                        "am" -> this.provider = "amazon"
                        "amUk" -> this.provider = "amazonuk"
                        "ek" -> this.provider = "ebayuk"
                        "eb" -> this.provider = "ebayus"
                        "ta" -> this.provider = "taobao"
                        "tm" -> this.provider = "tmall"
                    }
                }
                // A link with an email parameter opens the reset-password page in the in-app web
                // view instead of a product.
                if (uri.getQueryParameter("email") != null) { // deepLinking for reset passsword
                    masikiniCore.loadInAppWebView(uri.toString(), "Reset Password", this@ActivityDetails)
                } else {
                    // Without a p parameter the path becomes the page title, e.g. "/about-us.html"
                    // splits to "/about-us", loses its slashes to "about-us" and capitalizes to
                    // "About-us".
                    if (this.itemId == null) {
                        var pathSegments = uri.path
                        if (pathSegments != null) {
                            val pathString = pathSegments.split(".").toTypedArray()
                            pathSegments = pathString[0]
                            pathSegments = pathSegments.replace("/", "")
                            pathSegments = pathSegments.capitalize()
                            masikiniCore.loadInAppWebView(uri.toString() + "?source=android", pathSegments, this@ActivityDetails)
                        }
                    }
                }


                // An empty provider still passes the null check below, so a link with only p opens
                // a product with no provider.
                if (providerCode == null) {
                    this.provider = ""
                }
                Log.e("Activity Details", this.itemId + "  " + this.provider)
            } catch (e: Exception) {
                e.printStackTrace()
                finish()
                val i = Intent(this@ActivityDetails, MainActivity::class.java)
                startActivity(i)

            }

        }

        // Only a link carrying car=true takes this branch; extras never set it.
        if (isCarDetail) {
            val progress = findViewById<ProgressBar>(R.id.progress)
            // Stays visible until a response arrives; onFailure leaves it showing.
            progress.visibility = View.VISIBLE

            var mApiCall: Call<CarDetailsModel>? = null
            if (this.itemId != null) {
                mApiCall = masikiniCore.masikiniNetworkCall.getCarDetails(this.itemId!!)
            }

            if (mApiCall != null) {
                mApiCall.enqueue(object : Callback<CarDetailsModel> {
                    override fun onResponse(call: Call<CarDetailsModel>, response: Response<CarDetailsModel>) {
                        progress.visibility = View.GONE
                        // A null body or null results hides the progress bar and shows nothing
                        // else, since no toast is raised on this path.
                        val carResult = response.body()?.results
                        var carDetailsFragment: CarDetails? = null
                        if (carResult != null) {
                            if (this@ActivityDetails.itemId != null) {
                                carDetailsFragment = CarDetails.newInstance(carResult, this@ActivityDetails.itemId!!)
                            }

                            if (carDetailsFragment != null) {
                                supportFragmentManager
                                        .beginTransaction()
                                        .replace(R.id.container, carDetailsFragment)
                                        .commit()
                            }
                        }
                    }

                    override fun onFailure(call: Call<CarDetailsModel>, t: Throwable) {
                        t.printStackTrace()
                        // Only transport failures reach here; HTTP error statuses arrive in
                        // onResponse.
                        this@ActivityDetails.masikiniCore.showToast(R.string.retry)
                    }
                })
            }
        } else {
            // domain is never null here because of its "" default.
            if (this.provider != null && this.itemId != null) {
                // The wishlist launch passes true as the fourth argument; neither transaction is
                // added to the back stack, so this fragment is the root and back falls through to
                // the else branch.
                if (fromWishlist) {
                    fragment = ProductDetails.newInstance(this.itemId!!, this.provider!!, this.domain!!, true)
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.container, fragment!!)
                            .commit()
                } else {
                    fragment = ProductDetails.newInstance(this.itemId!!, this.provider!!, this.domain!!)
                    supportFragmentManager
                            .beginTransaction()
                            .replace(R.id.container, fragment!!)
                            .commit()
                }
            } else {
                Log.e("Activity Details", "null provider/itemid")
            }
        }

    }

    /**
     * Tagged removal must come before the pop: a CartFrag that replaced another CartFrag has no
     * back-stack entry of its own.
     */
    override fun onBackPressed() {

        val fm = supportFragmentManager

        Log.e("Stack count", fm.backStackEntryCount.toString())
        // Only the CartFrag-over-CartFrag replacements in onOptionsItemSelected use the "cart"
        // tag.
        fragment = fm.findFragmentByTag("cart")

        if (fragment != null) {

            Log.e("cart", "present")
            fm
                    .beginTransaction()
                    .remove(fragment!!)
                    .commit()
        }

        // Entries come only from the "main" transactions in the menu handler. Trace: details, tap
        // cart (count 1), tap wish (tagged replace, count stays 1), back removes the tagged panel
        // and pops back to details.
        if (fm.backStackEntryCount > 0) {

            fragment = fm.findFragmentById(R.id.container)
            // Clearing menuItemId lets the same menu item open its panel again after leaving it.
            if (fragment is CartFrag) {
                this.menuItemId = 0
            }

            fm.popBackStack()
        } else {

            // Link launches start MainActivity and finish, instead of closing the app to whatever
            // was behind the link.
            if (goHome) {
                val i = Intent(this@ActivityDetails, MainActivity::class.java)
                startActivity(i)
                finish()
                overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
            } else {


                super.onBackPressed()


                overridePendingTransition(R.anim.enter_left, R.anim.exit_right)
            }


        }
    }

    override fun onDestroy() {
        super.onDestroy()
        this.masikiniCore.cancelAllCalls()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.prod, menu)
        // Only link launches fetch a fresh cart count; otherwise the badges use the counts already
        // held in Config.
        if (goHome) {
            masikiniCore.getCartCount(this@ActivityDetails, menu)
        }
        masikiniCore.setBadge(this@ActivityDetails, menu, Config.cartCount, Config.wishCount)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Read fresh each time, since back presses and transactions change the container's content
        // between taps.
        fragment = supportFragmentManager.findFragmentById(R.id.container)

        when (item.itemId) {
            R.id.cart -> {
                if (!masikiniCore.isUserLoggedIn) {
                    masikiniCore.Login(this@ActivityDetails)
                    return true
                }
                if (this.menuItemId != R.id.cart) {
                    this.menuItemId = R.id.cart
                    // Switching between cart and wishlist replaces the panel without a new
                    // back-stack entry, so one back press still returns to the details.
                    if (fragment is CartFrag) {
                        // true opens the cart view; the wishlist branch passes false.
                        fragment = CartFrag.newInstance(true)
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.container, fragment!!, "cart")
                                .commit()

                    } else {
                        // Added to the back stack so back restores the product or car details
                        // underneath.
                        fragment = CartFrag.newInstance(true)
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.container, fragment!!)
                                .addToBackStack("main")
                                .commit()

                    }
                }

                return true
            }
            R.id.wish -> {
                if (!masikiniCore.isUserLoggedIn) {
                    masikiniCore.Login(this@ActivityDetails)
                    return true
                }
                if (this.menuItemId != R.id.wish) {

                    this.menuItemId = R.id.wish

                    if (fragment is CartFrag) {
                        // false opens the wishlist view of CartFrag; the cart branch passes true.
                        fragment = CartFrag.newInstance(false)
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.container, fragment!!, "cart")
                                .commit()

                    } else {
                        // Same as the cart case: the "main" entry lets back return to the details.
                        fragment = CartFrag.newInstance(false)
                        supportFragmentManager
                                .beginTransaction()
                                .replace(R.id.container, fragment!!)
                                .addToBackStack("main")
                                .commit()

                    }
                }
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }

    }


    /**
     * Popping by the first entry's id with POP_BACK_STACK_INCLUSIVE removes that entry and every
     * entry above it, leaving only the root fragment.
     */
    private fun clearBackStack() {
        val manager = supportFragmentManager
        if (manager.backStackEntryCount > 0) {
            val first = manager.getBackStackEntryAt(0)
            manager.popBackStack(first.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
