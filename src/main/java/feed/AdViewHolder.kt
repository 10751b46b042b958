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
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import kotlin.math.roundToInt

/**
 * Shows one NativeAdItem as either a banner AdView or a NativeAd, re-rendering whenever the item
 * publishes a change.
 */
class AdViewHolder(view: View): RecyclerView.ViewHolder(view) {
  companion object {

  }

  private var position: Int = -1
  private var listener: Resettable? = null

  private var item: NativeAdItem? = null
  private var subscriptionId: String? = null

  private var nativeAd: NativeAd? = null
  private var adView: AdView? = null

  private var bannerContainer: FrameLayout = view.findViewById(R.id.layoutBanner)
  private var nativeAdView: NativeAdView = view.findViewById(R.id.nativeView)

  fun bind(item: NativeAdItem?, position: Int, listener: Resettable?) {
    // Drop the subscription to the previously bound item first, or a recycled holder would keep
    // re-rendering for an item it no longer shows.
    this.item?.unsubscribe(subscriptionId)

    this.item = item
    this.position = position
    this.listener = listener

    // Render once now because subscribe only calls back on later changes.
    render()
    subscriptionId = item?.subscribe {
      render()
    }
  }

  /**
   * Clears both cached ads so the next render treats any ad as new and rebinds it.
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

    when (val obj = item?.ad) {
      is AdView -> {
        nativeAdView.visibility = View.GONE
        bannerContainer.visibility = View.VISIBLE

        // Skipping when the same AdView is already attached avoids detaching and re-adding it on
        // every re-render.
        if (obj != adView) {
          releaseAd()

          // A view can have only one parent; addView throws if the banner is still attached to
          // another holder's container.
          if (obj.parent != null) {
            (obj.parent as ViewGroup).removeView(obj)
          }

          // 20dp vertical margin around the banner
          val margin = (Resources.getSystem().displayMetrics.densityDpi / 160f * 20).roundToInt()
          val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
          )
          params.topMargin = margin
          params.bottomMargin = margin

          bannerContainer.addView(obj, params)

          // Notify the listener only when a different banner is attached, not on repeat renders of
          // the same one.
          listener?.reset()
          adView = obj
        }
      }
      is NativeAd -> {
        bannerContainer.visibility = View.GONE
        nativeAdView.visibility = View.VISIBLE

        // Assets are registered and filled only for a new ad; setNativeAd must come after the
        // asset views are assigned.
        if (obj != nativeAd) {
          releaseAd()

          nativeAdView.mediaView = nativeAdView.findViewById(R.id.ad_media)
          nativeAdView.headlineView = nativeAdView.findViewById(R.id.ad_headline)
          nativeAdView.bodyView = nativeAdView.findViewById(R.id.ad_body)
          nativeAdView.callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action)
          nativeAdView.iconView = nativeAdView.findViewById(R.id.ad_app_icon)
          nativeAdView.priceView = nativeAdView.findViewById(R.id.ad_price)
          nativeAdView.starRatingView = nativeAdView.findViewById(R.id.ad_stars)
          nativeAdView.storeView = nativeAdView.findViewById(R.id.ad_store)
          nativeAdView.advertiserView = nativeAdView.findViewById(R.id.ad_advertiser)

          nativeAdView.headlineView?.let { (it as? TextView)?.text = obj.headline }

          obj.mediaContent?.let { nativeAdView.mediaView?.setMediaContent(it) }

          nativeAdView.bodyView?.let {
            it.visibility = if (!obj.body.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = obj.body
          }

          nativeAdView.callToActionView?.let {
            it.visibility = if (!obj.callToAction.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? Button)?.text = obj.callToAction
          }

          nativeAdView.iconView?.let {
            it.visibility = if (obj.icon == null) View.GONE else View.VISIBLE
            (it as? BasicAvatar)?.setImageDrawable(obj.icon?.drawable)
          }

          nativeAdView.priceView?.let {
            it.visibility = if (!obj.price.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = obj.price
          }

          nativeAdView.storeView?.let {
            it.visibility = if (!obj.store.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = obj.store
          }

          nativeAdView.starRatingView?.let {
            // A null rating hides the bar; 0f is only a placeholder value so the assignment has a
            // Float.
            val rating = obj.starRating?.toFloat() ?: 0f
            it.visibility = if (obj.starRating == null) View.GONE else View.VISIBLE
            (it as? RatingBar)?.rating = rating
          }

          nativeAdView.advertiserView?.let {
            it.visibility = if (!obj.advertiser.isNullOrBlank()) View.VISIBLE else View.GONE
            (it as? TextView)?.text = obj.advertiser
          }

          nativeAdView.setNativeAd(obj)
          nativeAd = obj
        }
      }
      else -> {
        // Default to hide everything
        nativeAdView.visibility = View.GONE
        bannerContainer.visibility = View.GONE

        // Also stops any native video so a hidden row does not keep playing.
        releaseAd()

        // Check if the item needs to load an ad
        if (item != null && item.loadAttempts < item.maxAttempts) {
          val loader = item.adLoader
          if (loader != null && loader.loadState == 4) {
            loader.loadAd()
          }
        }
      }
    }
  }
}
