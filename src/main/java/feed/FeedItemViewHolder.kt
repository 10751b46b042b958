/*
 * Binds one StoryItem to a feed card. The header, tags and actions views are configured with the
 * item and the shared IntentRelay, the title and summary are filled, and the first media entry's
 * image is loaded through the app's Picasso instance. Taps on the media or text area send
 * FeedAction.TapOnCardBody for whatever item is bound at tap time. The holder is its own Picasso
 * Callback, so a failed load hides the media area and a successful one shows it.
 */
package feed

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.search.FeedAction
import app.events.IntentRelay
import app.prompt.AppContext
import com.squareup.picasso.Callback
import story.StoryItem
import ng.catchup.android.R
import ng.catchup.android.views.feed.actions.FeedItemActionsView
import ng.catchup.android.views.feed.header.FeedItemHeaderView
import ng.catchup.android.views.tag.TagCarouselView

class FeedItemViewHolder(
  private val context: Context,
  view: View,
  private val callbacks: IntentRelay<FeedAction>): RecyclerView.ViewHolder(view),
  Callback {
  companion object {

  }
  private var item: StoryItem? = null

  private var headerView: FeedItemHeaderView? = view.findViewById(R.id.headerContentFeed)
  private var mediaContainer: LinearLayout? = view.findViewById(R.id.layoutContentFeedMedia)
  private var mediaImage: ImageView? = view.findViewById(R.id.imageContentFeedMedia)
  private var textContainer: LinearLayout? = view.findViewById(R.id.layoutContentFeedText)
  private var titleView: TextView? = view.findViewById(R.id.textContentFeedTitle)
  private var bodyView: TextView? = view.findViewById(R.id.textContentFeedBody)
  private var tagsView: TagCarouselView? = view.findViewById(R.id.tagsContentFeed)
  private var actionsView: FeedItemActionsView? = view.findViewById(R.id.actionsContentFeed)

  /**
   * Listeners are set once and read item at click time, so rebinding needs no new listener and a
   * cleared item sends nothing.
   */
  init {
    mediaContainer?.setOnClickListener {
      item?.let { callbacks.produce(FeedAction.TapOnCardBody(it)) }
    }

    textContainer?.setOnClickListener {
      item?.let { callbacks.produce(FeedAction.TapOnCardBody(it)) }
    }
  }

  fun bind(item: StoryItem?) {
    this.item = item

    val data = item?.data

    // An item without data is handled like no item: every view is cleared and any pending image
    // request is cancelled, so a late load cannot fill a recycled card.
    if (item == null || data == null) {
      titleView?.text = null
      bodyView?.text = null

      mediaImage?.setImageBitmap(null)
      mediaContainer?.visibility = View.GONE

      headerView?.configure(null, null)
      tagsView?.configure(null, null)
      actionsView?.configure(null, null)

      mediaImage?.let { AppContext.getInstance().picasso.cancelRequest(it) }
      return
    }

    headerView?.configure(item, callbacks)
    tagsView?.configure(data.tags, callbacks)
    actionsView?.configure(item, callbacks)

    val summary = item.displayText

    titleView?.text = item.displayTitle
    bodyView?.text = summary
    // The body collapses when the summary is empty.
    bodyView?.visibility = if (summary.isNotEmpty()) View.VISIBLE else View.GONE

    // Only the first media item supplies the image.
    val content = data.media?.firstOrNull()
    // The image preference is read from app-named shared preferences on each bind; a missing key
    // means images are on.
    val imageFeedEnabled = context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE).getBoolean("image_feed", true)
    // The request is cancelled here too, or a load started for the card's previous item could
    // still land in this image.
    if (!imageFeedEnabled || content == null || !item.isValidItem(content)) {
      mediaContainer?.visibility = View.GONE
      mediaImage?.let { AppContext.getInstance().picasso.cancelRequest(it) }
    } else {
      mediaContainer?.visibility = View.VISIBLE
      // The container is shown right away and onError hides it if the load fails.
      mediaImage?.let { AppContext.getInstance().loadImage(content.url, it, this) }
    }
  }

  override fun onError(e: Exception?) {
    mediaContainer?.visibility = View.GONE
  }

  override fun onSuccess() {
    mediaContainer?.visibility = View.VISIBLE
  }


}
