/*
 * Shows a source's header (avatar, title, info, shortened link, follower count and a follow
 * button) and reports taps and its own measured size into an IntentRelay of FeedAction. configure
 * swaps the SourceState, moving the change listener from the old state to the new one, and fills
 * the views through update; objectChanged reruns update whenever the state reports a new
 * SourceState. The size comes from a one-shot global layout listener registered at construction.
 * sendSizes runs both after that layout and after configure, so whichever of the two happens last
 * delivers HeaderSize to the relay set at that moment.
 */
package ng.catchup.android.views.source

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import app.search.FeedAction
import app.follow.ObjectChangeListener
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.BasicButton
import app.events.IntentRelay
import app.util.AppSetup
import app.user.viewmodel.SourceState

class SourceFeedHeaderView : FrameLayout,
    ViewTreeObserver.OnGlobalLayoutListener,
    ObjectChangeListener {

  private var avatarView: BasicAvatar? = null
  private var buttonAction: BasicButton? = null
  private var events: IntentRelay<FeedAction>? = null
  /**
   * Id returned by SourceState.addListener, kept so the next configure can remove this view from
   * the previous state.
   */
  private var listenerId: String? = null
  private var source: SourceState? = null
  private var textFollowerCount: TextView? = null
  private var textFollowerText: TextView? = null
  private var textInfo: TextView? = null
  private var textLink: TextView? = null
  private var textTitle: TextView? = null
  /**
   * Zero until the first global layout, and sendSizes treats a zero height as not yet measured.
   */
  private var viewHeight: Int = 0
  private var viewWidth: Int = 0

  constructor(context: Context) : super(context) {
    initialize()
  }

  private fun initialize() {
    val view = LayoutInflater.from(context).inflate(R.layout.component_source_header, this, false)

    val vLayoutParams = LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)

    vLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
    addView(view, vLayoutParams)

    avatarView = view.findViewById(R.id.avatarSourceHeaderView)
    textTitle = view.findViewById(R.id.textSourceHeaderTitle)
    textInfo = view.findViewById(R.id.textSourceHeaderInfo)
    textLink = view.findViewById(R.id.textSourceHeaderLink)
    textFollowerCount = view.findViewById(R.id.textHeaderFollowerCount)
    textFollowerText = view.findViewById(R.id.textHeaderFollowerText)
    buttonAction = view.findViewById(R.id.buttonHeaderAction)

    // Registers for click events.
    textLink?.setOnClickListener { events?.produce(FeedAction.TapOnLink(source)) }
    // Both lambdas read events and source when tapped, so they follow the latest configure, and a
    // tap before configure sends nothing.
    buttonAction?.setOnClickListener { events?.produce(FeedAction.TapOnFollow(source)) }

    requestMeasurement()
  }

  private fun requestMeasurement() {
    val viewTreeObserver = this.viewTreeObserver

    // addOnGlobalLayoutListener throws on an observer that is no longer alive, hence the check.
    if (viewTreeObserver.isAlive) {
      viewTreeObserver.addOnGlobalLayoutListener(this)
    }
  }

  private fun sendSizes() {
    if (viewHeight > 0) {
      events?.produce(FeedAction.HeaderSize(viewWidth, viewHeight))
    }
  }

  private fun update() {
    avatarView?.setImageUrl(source?.data?.imageUrl())
    avatarView?.setLetter(source?.data?.title())
    textTitle?.text = source?.data?.title()
    textInfo?.text = source?.data?.info()

    var sourceLink = source?.data?.link()
    val linkIsEmpty = TextUtils.isEmpty(sourceLink)

    when {
      // A null or empty link hides the link row entirely.
      linkIsEmpty -> textLink?.visibility = View.GONE
      else -> {
        if (sourceLink != null) {
          when {
            sourceLink.startsWith("http://", false) ->
              sourceLink = sourceLink.substring("http://".length)

            sourceLink.startsWith("https://", false) ->
              sourceLink = sourceLink.substring("https://".length)
          }

          if (sourceLink.startsWith("www.", false)) {
            sourceLink = sourceLink.substring("www.".length)
          }

          if (sourceLink.endsWith("/")) {
            sourceLink = sourceLink.substring(0, sourceLink.length - 1)
          }
        }

        textLink?.text = sourceLink
        textLink?.visibility = View.VISIBLE
      }
    }

    val following = source?.data?.isFollowing() ?: false
    val followerCount = source?.data?.followerCount() ?: 0L

    textFollowerCount?.text = AppSetup.formatCount(followerCount)
    // Only a count of exactly 1 takes the singular label; 0, larger counts and a missing count
    // (defaulted to 0) use the plural.
    textFollowerText?.text = when (followerCount) {
      1L -> context.getString(R.string.follower)
      else -> context.getString(R.string.followers)
    }

    buttonAction?.setText(when (following) {
      true -> context.getString(R.string.following)
      else -> context.getString(R.string.follow)
    })
  }

  /**
   * Detaches the listener from the source set before, then stores the new one; a listener is
   * only registered again when the new source has data.
   */
  fun configure(source: SourceState?, events: IntentRelay<FeedAction>?) {
    // Must run before the fields are overwritten, since it needs the previous state and its
    // listenerId.
    this.source?.removeListener(listenerId)
    this.events = events
    this.source = source

    // A null source or one without data leaves the views as they were and registers no listener on
    // the new state.
    source?.data ?: return

    update()
    listenerId = source?.addListener(this)
    // If layout has already happened, this resends the stored size so a newly supplied relay still
    // receives it.
    sendSizes()
  }

  override fun objectChanged(changedObject: Any?) {
    // Objects of any other type are ignored.
    when (changedObject) {
      is SourceState -> {
        source = changedObject
        update()
      }
    }
  }

  override fun onGlobalLayout() {
    // Removed at once so only the first layout pass is measured; later size changes are not
    // reported.
    viewTreeObserver.removeOnGlobalLayoutListener(this)
    viewHeight = this.height
    viewWidth = this.width
    sendSizes()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    val array = context.obtainStyledAttributes(attrs, R.styleable.SourceFeedHeaderView, 0, 0)
    array.recycle()
    initialize()
  }
}
