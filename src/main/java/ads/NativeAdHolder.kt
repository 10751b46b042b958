package ads

import ads2.AdPlacement
import android.app.Activity
import app.ads.NativeAdItem
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import java.util.ArrayList

/**
 * The ads of one feed: the placements to load in turn, the interval between ads (interval) and the
 * gap carried over from the previous page (carryOver).
 */
class NativeAdHolder(
    val context: Activity,
    items: List<AdPlacement>,
    var interval: Int
) {

    var carryOver = 0

    var loadedCount = 0

    var placements = ArrayList<AdPlacement>()
    val adItems = ArrayList<NativeAdItem>()

    init {
        placements = ArrayList(items)
        destroyAds()
    }

    /**
     * Destroys every held NativeAd or AdView to release its resources, then empties the list.
     * The next page starts a full interval.
     */
    fun destroyAds() {
        carryOver = 0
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
