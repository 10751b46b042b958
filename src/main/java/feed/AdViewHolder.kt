/*
 * Shows one feed ad in a single row, either a banner AdView or a NativeAd, by toggling between a
 * banner container and a native ad layout. bind moves the subscription from the previous
 * NativeAdItem to the new one, renders at once, and renders again each time the item notifies.
 * render compares the item's ad with the cached adView or nativeAd, so rendering the same ad again
 * does no work. A different ad first goes through releaseAd. When the item has no ad yet, both
 * views are hidden and a failed loader is retried while attempts remain.
 */
package feed

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.pelverix.Resettable
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import app.ads.NativeAdItem
import ads.AdLoaderHolder
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import kotlin.math.roundToInt

class AdViewHolder(view: View): RecyclerView.ViewHolder(view) {
  companion object {

  }

  private var position: Int = -1
  /**
   * Reset only when a new banner is attached.
   */
  private var listener: Resettable? = null

  private var item: NativeAdItem? = null
  /**
   * Token returned by the item's subscribe call, kept so a later bind can unsubscribe it.
   */
  private var subscriptionId: String? = null

  /**
   * The ads last actually rendered; render checks them to skip rebuilding when the same ad arrives
   * again.
   */
  private var nativeAd: NativeAd? = null
  private var adView: AdView? = null

  private var bannerContainer: FrameLayout = view.findViewById(R.id.layoutBanner)
  private var nativeAdView: NativeAdView = view.findViewById(R.id.nativeView)

  fun bind(item: NativeAdItem?, position: Int, listener: Resettable?) {
    // Drops the old item's subscription first, so a recycled holder stops re-rendering for an item
    // it no longer shows.
    this.item?.unsubscribe(subscriptionId)

    this.item = item
    this.position = position
    this.listener = listener

    // With a null item the safe call skips subscribe and subscriptionId becomes null.
    render()
    subscriptionId = item?.subscribe {
      render()
    }
  }

  /**
   * Detaches any banner and stops native video before clearing the cached ads; runs before a
   * different ad is shown and whenever there is no ad.
   */
  private fun releaseAd() {
    if (bannerContainer.childCount > 0) {
      bannerContainer.removeAllViews()
    }

    nativeAd?.mediaContent?.let {
      if (it.hasVideoContent()) {
        it.videoController.stop()
      }
    }

    nativeAd = null
    adView = null
  }

  private fun render() {
    val item = this.item

    when (val ad = item?.ad) {
      is AdView -> {
        nativeAdView.visibility = View.GONE
        bannerContainer.visibility = View.VISIBLE

        // The same banner object as last time is already attached, so nothing is redone.
        if (ad != adView) {
          releaseAd()

          // A View can have only one parent, so a banner still attached elsewhere must be detached
          // before addView.
          if (ad.parent != null) {
            (ad.parent as ViewGroup).removeView(ad)
          }

          // 20dp vertical margin around the banner
          val margin = (Resources.getSystem().displayMetrics.densityDpi / 160f * 20).roundToInt()
          val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
          )
          // The margin uses system display metrics, not the view's context; at 480 dpi it is 480 /
          // 160 * 20 = 60 px above and below.
          params.topMargin = margin
          params.bottomMargin = margin

          bannerContainer.addView(ad, params)

          // The listener is notified only when a new banner goes in, not on repeat renders.
          listener?.reset()
          adView = ad
        }
      }
      is NativeAd -> {
        bannerContainer.visibility = View.GONE
        nativeAdView.visibility = View.VISIBLE

        // Skips rebinding when the same NativeAd is rendered again, for example from a subscribe
        // callback.
        if (ad != nativeAd) {
          releaseAd()

          // Registers each asset view with the NativeAdView so the ads SDK knows which view shows
          // which asset.
          nativeAdView.mediaView = nativeAdView.findViewById(R.id.ad_media)
          nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
          nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
          nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
          nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
          nativeAdView.priceView = nativeAdView.findViewById(R.id.ad_price)
          nativeAdView.starRatingView = nativeAdView.findViewById(R.id.ad_stars)
          nativeAdView.storeView = nativeAdView.findViewById(R.id.ad_store)
          nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)

          nativeAdView.headlineView?.let { (it as? TextView)?.text = ad.headline }

          ad.mediaContent?.let { nativeAdView.mediaView?.setMediaContent(it) }

          nativeAdView.bodyView?.let {
            // Optional assets collapse when null or blank, so empty fields leave no gap.
            it.visibility = if (!ad.body.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = ad.body
          }

          nativeAdView.callToActionView?.let {
            it.visibility = if (!ad.callToAction.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? Button)?.text = ad.callToAction
          }

          nativeAdView.iconView?.let {
            it.visibility = if (ad.icon == null) View.GONE else View.VISIBLE
            (it as? BasicAvatar)?.setImageDrawable(ad.icon?.drawable)
          }

          nativeAdView.priceView?.let {
            it.visibility = if (!ad.price.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = ad.price
          }

          nativeAdView.storeView?.let {
            it.visibility = if (!ad.store.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = ad.store
          }

          nativeAdView.starRatingView?.let {
            // A missing rating hides the bar, so the 0f fallback is only ever set on a hidden
            // view.
            val rating = ad.starRating?.toFloat() ?: 0f
            it.visibility = if (ad.starRating == null) View.GONE else View.VISIBLE
            (it as? RatingBar)?.rating = rating
          }

          nativeAdView.advertiserView?.let {
            it.visibility = if (!ad.advertiser.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = ad.advertiser
          }

          // Called after all assets are registered and filled.
          nativeAdView.setNativeAd(ad)
          nativeAd = ad
        }
      }
      else -> {
        // Default to hide everything
        nativeAdView.visibility = View.GONE
        bannerContainer.visibility = View.GONE

        // Clears any ad left from the previous item, so a recycled row does not keep showing it.
        releaseAd()

        // Check if the item needs to load an ad
        if (item != null && item.loadAttempts < item.maxAttempts) {
          val loader = item.adLoader
          // Only a loader in the failed state is retried; with maxAttempts 3, a loadAttempts of 2
          // allows one more try and 3 allows none.
          if (loader != null && loader.loadState == AdLoaderHolder.STATE_FAILED) {
            loader.loadAd()
          }
        }
      }
    }
  }
}
