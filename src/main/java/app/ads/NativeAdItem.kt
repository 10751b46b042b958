/*
 * Holds one ad slot keyed by a string: checkAd accepts only banner or native ad objects, onLoaded
 * stores the delivered ad, and onLoadFailed retries through adLoader, which must be set beforehand
 * for any retry to happen.
 */
package app.ads

import ads.AdLoaderHolder
import ads2.AdLoadListener
import adbase.AdItemBase
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

class NativeAdItem(key: String)
: AdItemBase<Any>(key, target = null),
AdLoadListener {

    val maxAttempts: Int = 3

    var loadAttempts = 0

    var adLoader: AdLoaderHolder? =
            null


    override fun checkAd(target: Any?): Any? {
        return when (target) {
            is AdView -> target
            is NativeAd -> target
            else -> null
        }
    }


    override fun onLoadFailed(loader: AdLoaderHolder?, err: LoadAdError?) {
        // With maxAttempts 3, the first and second failures raise the count to 1 and 2 and may
        // retry; the third reaches 3 and stops.
        loadAttempts += 1
        val adLoader = adLoader
        // Retries only while attempts remain and the loader is in state 4
        if (loadAttempts < maxAttempts &&
                adLoader != null && adLoader.loadState == 4) {
            adLoader.loadAd()
        }
    }


    override fun onLoaded(adLoader: AdLoaderHolder, ad: Any) {
        this.ad = ad
    }


} //NativeAdItem
