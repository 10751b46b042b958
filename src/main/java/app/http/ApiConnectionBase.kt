/*
 * Holds the shared connection state and request setup that ApiClient builds on. applyHeaders fills
 * the current connection with caching off, 60 s timeouts, caller headers, device description
 * headers prefixed "api-", and a bearer token. It acts on whatever connection is assigned, so
 * callers set connection first. openReader wraps responseStream in a UTF-8 reader and picks the
 * error body for failed statuses, so callers can read the backend's envelope.
 */
package app.http

import android.content.Context
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URLConnection
import java.nio.charset.StandardCharsets
import java.util.HashMap
import app.info.AppInfo

abstract class ApiConnectionBase (val context:   Context) {
    /**
     * Read once per instance; falls back to a built-in default when the api.base.url system
     * property is unset.
     */
    val baseUrl           = System.getProperty ("api.base.url") ?: "https://api.newsfeed.example"
    /**
     * When this is null, applyHeaders looks up a stored token instead.
     */
    var accessToken   : String?         = null
    var connection    : URLConnection?  = null

    val openReader: BufferedReader
        @Throws (IOException::class)
        get() = BufferedReader (InputStreamReader (responseStream (), StandardCharsets.UTF_8))

    /**
     * The response body: on an HTTP error that carries one (the backend's envelope with its code
     * and message) the error stream, otherwise the input stream, which throws on the error.
     */
    @Throws (IOException::class)
    fun responseStream (): InputStream? {
        val http = connection as? HttpURLConnection
        // Example: a 401 that carries a body returns that body, while a 401 without one falls
        // through to inputStream, which throws.
        if (http != null && http.responseCode >= 400) http.errorStream?.let { return it }
        return connection?.inputStream
    }

    fun applyHeaders (headers: Map<String, String>?) {
        val url   = connection?.url?.toString ()
        connection?.useCaches       = false
        connection?.readTimeout     = 60 * 1000
        connection?.connectTimeout  = 60 * 1000
        connection?.setRequestProperty ("charset", StandardCharsets.UTF_8.toString ())

        if (headers != null) {
            // Caller headers are set before the device tags and Authorization, so a caller key
            // such as "api-os" or "Authorization" is replaced by the later value.
            for ((key, value) in headers) {
                connection?.setRequestProperty (key, value)
            }
        }

        val deviceTags          = HashMap<String, String> ()
        deviceTags ["tag"]      = AppInfo.hash
        deviceTags ["appver"]   = AppInfo.version
        deviceTags ["make"]     = android.os.Build.MANUFACTURER
        deviceTags ["name"]     = android.os.Build.BRAND
        deviceTags ["model"]    = android.os.Build.MODEL
        deviceTags ["os"]       = "Android"
        deviceTags ["osver"]    = android.os.Build.VERSION.RELEASE
        deviceTags ["width"]    = "${AppInfo.screenSize.width ()}"
        deviceTags ["height"]   = "${AppInfo.screenSize.height ()}"
        deviceTags ["country"]  = "${AppInfo.country}"

        for ((key, value) in deviceTags) {
            // For example, the "os" entry becomes the header "api-os: Android".
            connection?.setRequestProperty ("api-$key", value);
        }

        var token        = accessToken
        if (token == null) {
            // The stored token lives in private preferences named after the app's package, under
            // the key "access_token".
            val sharedPref      = context.getSharedPreferences (context.applicationContext.packageName, Context.MODE_PRIVATE)
            token        = sharedPref.getString ("access_token", "") ?:
                                                       ""
        }

        // An empty token, including a stored one that is missing, sends no Authorization header.
        if (token?.isNotEmpty () == true) {
            connection?.setRequestProperty ("Authorization", "Bearer $token")
        }
    }
}
