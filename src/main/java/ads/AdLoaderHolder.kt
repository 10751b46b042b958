/*
 * Loads one ad for a placement and reports the result to a listener. loadAd picks its path from
 * adConfig.type: 5 loads an interstitial, 2, 3 and 4 load a banner AdView sized by type, and any
 * other type goes through a native AdLoader. Every path first sets loadState to STATE_LOADING. On
 * success it sets STATE_LOADED and hands the ad to listener.onLoaded; on failure it sets
 * STATE_FAILED and hands the error to onLoadFailed after a 3000 ms delay. InterstitialController
 * reassigns adConfig and listener, and reads and resets loadState to decide when to load and when
 * to show.
 */
package ads

import ads2.AdLoadListener
import ads2.AdPlacement
import android.app.Activity
import android.content.Context
import app.prompt.AppContext
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoaderHolder(
    val context: Context,
    @JvmField
    var listener: AdLoadListener?
) {

    /**
     * Only the native path assigns this, keeping the last loader it built; the other paths leave
     * it unchanged.
     */
    var adLoader: AdLoader? = null
    // type 6 selects the native format
    var adConfig: AdPlacement = AdPlacement(
        6,
        "YOUR_NATIVE_AD_UNIT_ID"
    )

    /**
     * Written both from the ad callbacks and by InterstitialController, which resets it to
     * STATE_NULL so that a later preload is not skipped.
     */
    @JvmField
    var loadState = STATE_NULL

    /**
     * Must be assigned before loadAd runs with type 2, 3 or 4, because the AdView is built from
     * it; reading it unset throws UninitializedPropertyAccessException. The other types use
     * context instead.
     */
    lateinit var activity: Activity

    companion object {
        const val STATE_NULL = 1
        const val STATE_LOADING = 2
        const val STATE_LOADED = 3
        const val STATE_FAILED = 4
    }

    fun loadAd() {

        val placement: AdPlacement = adConfig

        if (placement.type == 5) {

            loadState = STATE_LOADING

            val request = AdRequest.Builder().build()

            InterstitialAd.load(
                context,
                adConfig.unitId,
                request,
                object : InterstitialAdLoadCallback() {

                    override fun onAdLoaded(interstitialAd: InterstitialAd) {
                        loadState = STATE_LOADED
                        listener?.onLoaded(this@AdLoaderHolder, interstitialAd)
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // report the failure after a short delay
                        AppContext.postDelayed(
                            {
                                // Until this delayed task runs, loadState stays STATE_LOADING. For
                                // those 3000 ms, preloadInterstitial treats the load as still
                                // running and starts no other.
                                loadState = STATE_FAILED
                                listener?.onLoadFailed(this@AdLoaderHolder, adError)
                            },
                            3000
                        )
                    }
                }
            )

        } else if (
            placement.type == 4 ||
            placement.type == 2 ||
            placement.type == 3
        ) {

            loadState = STATE_LOADING

            // Type 2 gives MEDIUM_RECTANGLE and 3 gives LARGE_BANNER; 4, the only other type that
            // reaches this branch, gives BANNER.
            val size = when (placement.type) {
                2 -> AdSize.MEDIUM_RECTANGLE
                3 -> AdSize.LARGE_BANNER
                else -> AdSize.BANNER
            }

            val adView = AdView(activity)
            adView.setAdSize(size)
            adView.adUnitId = adConfig.unitId

            adView.adListener = object : AdListener() {

                override fun onAdLoaded() {
                    loadState = STATE_LOADED
                    // The listener receives the AdView itself, which the caller must place in a
                    // layout to display.
                    listener?.onLoaded(this@AdLoaderHolder, adView)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    AppContext.postDelayed(
                        {
                            loadState = STATE_FAILED
                            listener?.onLoadFailed(this@AdLoaderHolder, error)
                        },
                        3000
                    )
                }
            }

            adView.loadAd(AdRequest.Builder().build())

        } else {

            loadState = STATE_LOADING

            // This path builds from context, not activity, so it works without activity being set.
            adLoader = AdLoader.Builder(context, placement.unitId)
                .forNativeAd { nativeAd ->
                    loadState = STATE_LOADED
                    // The NativeAd is delivered only here; the onAdLoaded below sets the same
                    // state again but passes nothing to the listener.
                    listener?.onLoaded(this@AdLoaderHolder, nativeAd)
                }
                .withAdListener(object : AdListener() {

                    override fun onAdLoaded() {
                        loadState = STATE_LOADED
                    }

                    // Failures use the same 3000 ms delay as the other paths, so the holder reads
                    // STATE_LOADING until the report arrives.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        AppContext.postDelayed(
                            {
                                loadState = STATE_FAILED
                                listener?.onLoadFailed(this@AdLoaderHolder, adError)
                            },
                            3000
                        )
                    }
                })
                .withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setAdChoicesPlacement(
                            NativeAdOptions.ADCHOICES_TOP_RIGHT
                        )
                        .build()
                )
                .build()

            adLoader?.loadAd(AdRequest.Builder().build())
        }
    }
}
