package ads

import ads2.AdPlacement
import android.app.Activity
import app.ads.NativeAdItem
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import java.util.ArrayList

/**
 * The ads of one feed: the placements to load in turn, the interval between ads (state) and the
 * gap carried over from the previous page (capacity).
 */
class NativeAdHolder(
    val context: Activity,
    items: List<AdPlacement>,
    var state: Int
) {

    var capacity = 0

    var loadedCount = 0

    var nativeAds = ArrayList<AdPlacement>()
    val adItems = ArrayList<NativeAdItem>()

    init {
        nativeAds = ArrayList(items)
        destroyAds()
    }

    /**
     * Destroys every held NativeAd or AdView to release its resources, then empties the list.
     * The next page starts a full interval.
     */
    fun destroyAds() {
        capacity = 0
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
