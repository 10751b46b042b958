package ads

import android.content.Context
import android.content.SharedPreferences

/**
 * App-wide ad state: the interstitial controller (made in App), the interstitial limit and the
 * count of user actions toward it, and small helpers over the preferences file named after the
 * package.
 */
object Ads {

    lateinit var inters: InterstitialController

    /**
     * Actions needed before an interstitial may show; App reads it from "ad_inters_limit".
     */
    var interstitialLimit = 20

    /**
     * User actions counted by ActionEventHandler since the last interstitial.
     */
    var interstitialActions = 0

    /**
     * All helpers share this private file; missing keys read as false, 0L or 0.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)

    fun getBoolean(context: Context, key: String): Boolean = prefs(context).getBoolean(key, false)

    fun getLong(context: Context, key: String): Long = prefs(context).getLong(key, 0L)

    fun putLong(context: Context, key: String, value: Long) {
        prefs(context).edit().putLong(key, value).apply()
    }

    fun getStoredVersion(context: Context): Int = prefs(context).getInt("version_code", 0)

    fun saveVersionCode(context: Context, versionCode: Int) {
        prefs(context).edit().putInt("version_code", versionCode).apply()
    }

    /**
     * Another name for inters; reading either before App assigns it throws, as with any lateinit
     * property.
     */
    var interstitialController: InterstitialController
        get() = inters
        set(value) {
            inters = value
        }

    fun isFlagSet(context: Context, key: String): Boolean = getBoolean(context, key)
}
