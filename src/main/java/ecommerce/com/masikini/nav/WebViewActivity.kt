/*
 * A Fragment that shows a link from its arguments in a WebView. onCreate reads the link, title,
 * cart flag, name and email. onCreateView then sets the host's action bar title, enables
 * JavaScript and DOM storage, exposes VisaWebInterface to page scripts as VisaPay, and loads the
 * link. A progress dialog covers each page load, and load errors appear as a toast.
 */
package ecommerce.com.masikini.nav

import android.app.ProgressDialog
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import ecommerce.com.masikini.R
import ecommerce.com.masikini.payment.VisaWebInterface

class WebViewActivity : Fragment() {

    internal var defaultLink: String? = null
    internal var title: String? = null
    /**
     * Comes from the cart argument; it stays false with the two-argument factory, because
     * getBoolean returns false for a missing key.
     */
    internal var fromCart = false
    lateinit var webView: WebView
    internal var name:String?=null
    internal var email:String?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        if (bundle != null) {
            defaultLink = bundle.getString("link")
            title = bundle.getString("title")
            fromCart=bundle.getBoolean("cart")
            name=bundle.getString("name")
            email=bundle.getString("email")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mainView = inflater.inflate(R.layout.activity_web_view, container, false);
        val activity = activity as AppCompatActivity
        // The host must be an AppCompatActivity with an action bar, or this cast or !! throws.
        val supportActionBar = activity.supportActionBar!!
        supportActionBar.title = title

        val dialog = ProgressDialog(context)
        dialog.setMessage("Loading...")

        webView = mainView.findViewById(R.id.webView);
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        // Clears both the memory and disk cache, so pages are fetched fresh.
        webView.clearCache(true)
        // Page scripts reach the interface's exposed methods through the global VisaPay object;
        // the interface gets the cart flag and the host activity.
        webView.addJavascriptInterface(VisaWebInterface(fromCart,activity), "VisaPay")
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Toast.makeText(context, description, Toast.LENGTH_SHORT).show()
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Cancelable, so the user can dismiss it during a slow load; it is shown again at
                // every page start.
                dialog.setCancelable(true)
                dialog.show()
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                dialog.dismiss()
            }
        }

        // Without a link the WebView stays blank.
        if (defaultLink != null) {
            Log.e("Def Link", "default link : " + defaultLink)
            webView.loadUrl(defaultLink!!)
        }

        return mainView
    }

    companion object {
        fun newInstance(defaultLink: String, title: String): WebViewActivity {
            val fragment = WebViewActivity()
            val args = Bundle()
            args.putString("link", defaultLink)
            args.putString("title", title)
            fragment.arguments = args

            return fragment
        }

        fun newInstance(defaultLink: String, title: String,fromCart:Boolean): WebViewActivity {
            val fragment = WebViewActivity()
            val args = Bundle()
            args.putString("link", defaultLink)
            args.putString("title", title)
            args.putBoolean("cart",fromCart)
            fragment.arguments = args

            return fragment
        }
    }
}
