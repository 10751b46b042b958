/*
 * Sets up process-wide state when the application process starts. onCreate fills DeviceInfo with a
 * hashed device id, the version name, the network country and a screen size turned to portrait. It
 * then builds the Picasso-backed image loader for AppContext, starts the ads SDK and loads the
 * saved interstitial counters. Finally it adds two handlers to the shared ConnectionManager
 * transformer list, which intercepting ConnectionObserver instances consult on every event, and
 * raises a stored event count.
 */
package ng.catchup.android

import ads.ActionEventHandler
import ads.NoOpInitListener
import ads.AdLoaderHolder
import ads.Ads
import ads.InterstitialController
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Rect
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import androidx.lifecycle.ProcessLifecycleOwner
import app.common.ImageLoader
import app.links.AnalyticsListener
import app.links.DeepLinkRouter
import app.ui.launch.ByteHexFormatter
import app.prompt.AppContext
import app.events.ConnectionManager
import com.google.android.gms.ads.MobileAds
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso
import java.security.MessageDigest
import kotlin.math.max
import kotlin.math.min
import ng.catchup.android.app.AppObserver
import device.DeviceInfo

open class App : Application() {

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        AppContext.running = false
    }


    override fun onCreate() {
        super.onCreate()

        AppContext.appName = getString(R.string.app_name)

        // The Android id is hashed with SHA-1, so the 20-byte digest becomes DeviceInfo.deviceHash
        // instead of the raw id.
        val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        val digest = MessageDigest.getInstance("SHA-1")
        val result: ByteArray = digest.digest(androidId.toByteArray(Charsets.UTF_8))

        // Joins the bytes in order and renders each one through the given transformer, or through
        // Byte.toString (signed decimal, e.g. -12) when none is passed; the call below always
        // passes ByteHexFormatter.
        fun bytesToHex(bytes: ByteArray, transformer: ((Byte) -> String)? = null): String {
            val sb = StringBuilder()
            sb.append("")
            var i = 0
            for (b in bytes) {
                if(++i > 1) {
                    sb.append("")
                }
                if(transformer != null) {
                    sb.append(transformer(b))
                }
                else {
                    sb.append(b.toString())
                }
            }
            sb.append("")
            return sb.toString()
        }
        val deviceHash = bytesToHex(result, ByteHexFormatter)

        DeviceInfo.deviceHash = deviceHash
        // Falls back to an empty version name if the package lookup fails.
        DeviceInfo.versionName = try {
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            ""
        }

        // Any failure, including a missing telephony service, leaves the country code empty.
        DeviceInfo.countryCode = try {
            val tm = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            tm.networkCountryIso
        } catch (ignored : Exception) { "" }

        val outRect = Rect()
        outRect.left = 0
        outRect.top = 0
        val windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val display = windowManager.defaultDisplay

        // The DisplayMetrics sizes are the fallback and stay only when both reflective lookups
        // below fail.
        outRect.right = displayMetrics.widthPixels
        outRect.bottom = displayMetrics.heightPixels

        try {
            // The raw size is tried first; if either call throws, getRealSize is tried, and if
            // that throws too, the metrics values stay.
            outRect.right = Display::class.java.getMethod("getRawWidth").invoke(display) as Int
            outRect.bottom = Display::class.java.getMethod("getRawHeight").invoke(display) as Int
        } catch (ignored: Exception) {
            try {
                val realSize = Point()
                Display::class.java.getMethod(
                        "getRealSize",
                        Point::class.java
                ).invoke(display, realSize)
                outRect.right = realSize.x
                outRect.bottom = realSize.y
            } catch (e1: Exception) {
            }
        }
        // Store the size in portrait orientation: width is the shorter side
        val width = outRect.right
        val height = outRect.bottom
        // For example, a landscape reading of 2340x1080 becomes right 1080 and bottom 2340, so the
        // stored rectangle is the same in either orientation.
        outRect.right = min(width, height)
        outRect.bottom = max(width, height)
        DeviceInfo.screenRect = outRect

        var imageLoader = ImageLoader()
        // Picasso is built with this same LruCache instance, so the loader's imageCache and
        // Picasso share one memory cache.
        imageLoader.imageCache = LruCache(this)
        var picasso = Picasso.Builder(this).memoryCache(imageLoader.imageCache).build()
        imageLoader.picasso = picasso
        AppContext.imageLoader = imageLoader

        MobileAds.initialize(this, NoOpInitListener.instance)

        val pref: SharedPreferences = this.getSharedPreferences("${applicationContext.packageName}", Context.MODE_PRIVATE)

        // Defaults to 20 when the preference has never been written.
        Ads.interstitialLimit = pref.getInt("ad_inters_limit", 20)
        // The actions counted toward it so far, kept across runs by ActionEventHandler.
        Ads.interstitialActions = pref.getInt("ad_inters_actions", 0)

        val loader = AdLoaderHolder(this, null)
        Ads.interstitialController = InterstitialController(loader)

        // transformers lives on the companion object, so adding to it here affects every
        // ConnectionObserver whose connection has intercept set.
        val connectionManager = ConnectionManager.Companion

        val actionHandler = ActionEventHandler(this)
        // Handlers run in list order on each intercepted event, and the last non-null replacement
        // wins. The analytics listener is added after this one, so its result takes precedence
        // when both return a value.
        connectionManager.transformers.add(actionHandler)

        DeepLinkRouter.firebaseAnalytics = Firebase.analytics

        val analyticsListener = AnalyticsListener(this)
        connectionManager.transformers.add(analyticsListener)

        Ads.apply {
            val dontShow = isFlagSet(this@App, "dontshow")
            val rateClicked = isFlagSet(this@App, "rateclicked")
            // event_count grows by one for each process start until either dontshow or rateclicked
            // is set.
            if(!dontShow && !rateClicked) {
                this.putLong(this@App, "event_count", this.getLong(this@App, "event_count") + 1L)
            }
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(AppObserver(this))
    }

}
