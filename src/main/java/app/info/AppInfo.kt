package app.info

import android.graphics.Rect
import device.DeviceInfo

/**
 * The request headers' view of device.DeviceInfo, which App fills at start.
 */
object AppInfo {
    val hash: String get() = DeviceInfo.deviceHash
    /**
     * A missing version name reads as an empty string, never null.
     */
    val version: String get() = DeviceInfo.versionName ?: ""
    val screenSize: Rect get() = DeviceInfo.screenRect
    val country: String? get() = DeviceInfo.countryCode
}
