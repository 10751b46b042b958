/*
 * Decides when to show an interstitial and keeps one ready. Constructing it makes it the
 * AdLoaderHolder's listener, so load results arrive in onLoaded and onLoadFailed. A failure or a
 * non-interstitial result counts as an attempt and triggers another preload until three
 * consecutive attempts have been counted. showInterstitial shows the ad only when four things
 * hold: ads are enabled in preferences, the shared action counter has reached
 * Ads.interstitialLimit, over a minute has passed since the last show, and the holder reports
 * STATE_LOADED; otherwise it calls onFinished at once.
 */
package ads

import ads2.AdLoadListener
import ads2.AdPlacement
import android.app.Activity
import android.content.Context
import androidx.core.content.edit
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd

class InterstitialController(private val adLoader: AdLoaderHolder) : AdLoadListener {

    private var interstitialAd: InterstitialAd? = null
    /**
     * Holds onFinished while the ad is on screen; it is invoked once on dismissal or on a failed
     * show, then cleared.
     */
    private var pendingCallback: (() -> Unit)? = null

    private val maxAttempts = 3
    private var loadAttempts = 0
    /**
     * 0 means this instance has shown no ad yet, which showInterstitial treats as no cooldown.
     */
    private var lastShownAt = 0L

    init {
        // Replaces any earlier listener, so only this controller hears this holder's results.
        adLoader.listener = this
    }

    override fun onLoaded(adLoader: AdLoaderHolder, ad: Any) {
        if (ad is InterstitialAd) {
            loadAttempts = 0
            interstitialAd = ad
        } else {
            interstitialAd = null
            loadAttempts++
            if (loadAttempts < maxAttempts) {
                preloadInterstitial()
            }
        }
    }

    override fun onLoadFailed(adLoader: AdLoaderHolder?, adError: LoadAdError?) {
        interstitialAd = null
        loadAttempts++
        if (loadAttempts < maxAttempts) {
            preloadInterstitial()
        }
    }

    fun preloadInterstitial() {
        val pref = adLoader.context.getSharedPreferences(
            adLoader.context.applicationContext.packageName,
            Context.MODE_PRIVATE
        )

        val enabled = pref.getBoolean("ad_enabled", false)
        // Ads stay off unless "ad_enabled" was stored as true; a missing key reads as false.
        if (!enabled) return

        // Skips loading while a load is running or an ad is ready; STATE_NULL and STATE_FAILED let
        // it proceed.
        if (
            adLoader.loadState == AdLoaderHolder.STATE_LOADED ||
            adLoader.loadState == AdLoaderHolder.STATE_LOADING
        ) return

        // The held ad is dropped, and any other placement on the holder is overwritten with the
        // interstitial one.
        interstitialAd = null
        // type 5 selects the interstitial format
        adLoader.adConfig = AdPlacement(
            5,
            "YOUR_INTERSTITIAL_AD_UNIT_ID"
        )

        adLoader.loadAd()
    }

    fun showInterstitial(activity: Activity, onFinished: () -> Unit) {

        // Example: called 30000 ms after the last show, timeSince is 30000, which fails the >
        // 60000 test, so no ad shows.
        val timeSince =
            if (lastShownAt > 0) System.currentTimeMillis() - lastShownAt else 0L

        val pref = adLoader.context.getSharedPreferences(
            adLoader.context.applicationContext.packageName,
            Context.MODE_PRIVATE
        )

        val enabled = pref.getBoolean("ad_enabled", false)

        // Example: with the counter at 4 and a limit of 5, this gate alone sends the caller on
        // without an ad.
        if (
            !enabled ||
            Ads.interstitialActions < Ads.interstitialLimit ||
            !(timeSince == 0L || timeSince > 60_000)
        ) {
            onFinished.invoke()
            return
        }

        // After three counted failures no retry is pending, so this call lets the caller continue
        // and starts a fresh load.
        if (
            adLoader.loadState == AdLoaderHolder.STATE_FAILED &&
            loadAttempts >= maxAttempts
        ) {
            onFinished.invoke()
            preloadInterstitial()
            return
        }

        // Covers STATE_NULL and STATE_LOADING, so the caller never waits for a load to finish.
        if (adLoader.loadState != AdLoaderHolder.STATE_LOADED) {
            onFinished.invoke()
            return
        }

        if (interstitialAd != null) {
            // Stored before show, so the full-screen callbacks release the caller only after the
            // ad closes.
            pendingCallback = onFinished
            lastShownAt = System.currentTimeMillis()

            // Both outcomes clear the ad, preload the next one and release the caller once, since
            // pendingCallback is nulled after use.
            interstitialAd?.fullScreenContentCallback =
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        interstitialAd = null
                        preloadInterstitial()
                        pendingCallback?.invoke()
                        pendingCallback = null
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        interstitialAd = null
                        preloadInterstitial()
                        pendingCallback?.invoke()
                        pendingCallback = null
                    }
                }

            interstitialAd?.show(activity)
            // These resets run as soon as show is requested, before the ad closes. The counter is
            // zeroed in memory and under the same preference key that ActionEventHandler writes.
            loadAttempts = 0
            Ads.interstitialActions = 0

            pref.edit { putInt("ad_inters_actions", 0) }
            // STATE_NULL lets the preload in the dismissal callback pass the state check.
            adLoader.loadState = AdLoaderHolder.STATE_NULL

        } else {
            // Reached when the holder reports STATE_LOADED but no interstitial is held, as after a
            // non-interstitial result. The state is reset so that the preload below is not
            // skipped.
            onFinished.invoke()
            adLoader.loadState = AdLoaderHolder.STATE_NULL
            preloadInterstitial()
        }
    }
}
