package ng.catchup.android.activities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import ng.catchup.android.R

/**
 * Opens the sign-in page given as the intent's data in a WebView. When the provider redirects
 * back, the activity finishes with the value its caller reads: "id_token" for Apple (extra
 * "type" = "apple"), "verifier" for Twitter ("type" = "twitter").
 */
class ActivityAuth : AppCompatActivity() {

    /**
     * Read once in onCreate; handleRedirect uses it to choose which provider's redirect to look
     * for.
     */
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any value other than "apple", or no value at all, takes the Twitter branch in
        // handleRedirect.
        type = intent.getStringExtra("type")
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Returning true keeps the WebView from loading the redirect URL itself.
                return handleRedirect(request.url)
            }
        }
        setContentView(webView)
        val url = intent.data
        // With no sign-in page to load, the caller gets a cancel.
        if (url == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        webView.loadUrl(url.toString())
    }

    /**
     * Returns true (and finishes) when [uri] is the provider's redirect back to the app.
     */
    fun handleRedirect(uri: Uri): Boolean {
        val url = uri.toString()
        if (type == "apple") {
            if (!url.startsWith(getString(R.string.apple_url_redirect))) return false
            // The token comes in the query or, for fragment responses, after the '#'.
            val token = uri.getQueryParameter("id_token")
                ?: uri.fragment?.let { Uri.parse("?$it").getQueryParameter("id_token") }
            // A redirect that carries no token still finishes the activity, as a cancel.
            finishWith("id_token", token)
            return true
        }
        // Only the scheme prefix is compared, so any host or path under it counts as the redirect.
        if (!url.startsWith("${getString(R.string.twitter_login_protocol_scheme)}://")) return false
        finishWith("verifier", uri.getQueryParameter("oauth_verifier"))
        return true
    }

    private fun finishWith(key: String, value: String?) {
        // A cancel carries no data intent, so the caller finds no extra.
        if (value == null) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK, Intent().putExtra(key, value))
        }
        finish()
    }
}
