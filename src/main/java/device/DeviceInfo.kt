package device

import android.graphics.Rect

/**
 * Device and app facts that App gathers at start; every request sends them as "api-" headers
 * (read there as app.info.AppInfo).
 */
object DeviceInfo {
    /**
     * These empty defaults hold until App sets the values at start.
     */
    var deviceHash: String = ""
    var versionName: String? = ""
    var countryCode: String? = ""
    var screenRect: Rect = Rect()
}
