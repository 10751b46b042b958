package app.info

import android.content.res.Resources
import android.graphics.Rect
import java.util.Locale

/**
 * Device and app facts sent with every request as "api-" headers.
 */
object AppInfo {
    /**
     * Tag of the app build for the server; no build sets one, so it is sent empty.
     */
    var hash: String = ""

    /**
     * The manifest's versionName.
     */
    var version: String = "1.0"

    /**
     * The display size in pixels.
     */
    val screenSize: Rect
        get() {
            val metrics = Resources.getSystem().displayMetrics
            return Rect(0, 0, metrics.widthPixels, metrics.heightPixels)
        }

    val country: String
        get() = Locale.getDefault().country
}
