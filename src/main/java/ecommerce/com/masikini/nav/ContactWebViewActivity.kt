/*
 * Shows a web page in a WebView. The link and title come from the launching intent's extras, and a
 * fixed contact page is loaded when no link is given. JavaScript and DOM storage are then enabled
 * on the view's settings.
 */
package ecommerce.com.masikini.nav

import android.os.Bundle
import android.webkit.WebView

import androidx.appcompat.app.AppCompatActivity

import ecommerce.com.masikini.R

class ContactWebViewActivity : AppCompatActivity() {

    internal var defaultLink: String? = null
    internal var title: String? = null
    internal var fromCart = false
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.contact_activity_web_view);
        val bundle = this.intent.extras
        if (bundle != null) {
            defaultLink = bundle.getString("link")
            title = bundle.getString("title")
        }
        webView = findViewById(R.id.webview)
        webView.loadUrl(defaultLink ?: "https://www.storefront.example/contact.php?source=android")
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
    }
}
