package ads

import a0.m
import android.app.Activity
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import r4.NativeAdItem
import java.util.ArrayList

class NativeAdHolder(
    private var activity: Activity,
    items: List<NativeAdItem>,
    private val capacity: Int
) {

    private val maxAds = 1

    var state = 5

    private var loadedCount = 0

    private var nativeAds = ArrayList<NativeAdItem>()
    private val adItems = ArrayList<NativeAdItem>()

    init {
        nativeAds = m.S(items) as ArrayList<NativeAdItem>
        destroyAds()
    }

    /**
     * Destroys every held NativeAd or AdView to release its resources, then empties the list.
     * state is set to maxAds, which is 1.
     */
    fun destroyAds() {
        state = maxAds
        for (item in adItems) {
            val ad = item.ad
            when (ad) {
                is NativeAd -> ad.destroy()
                is AdView -> ad.destroy()
            }
        }
        adItems.clear()
    }
}
