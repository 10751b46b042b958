/*
 * Builds one feed page inside a fragment. readArguments reads the subscription mode, index and
 * uuid from the fragment arguments, and createView uses them to build a HomeFeedPresenter and a
 * FeedView, then links both of them and this presenter through four BinderConnections. Events from
 * the view reach this presenter's consume, and FeedActions it produces, such as Resume, reach the
 * model through its relay. readArguments has to run before createView, and createView before
 * emitStarted or destroy, because those touch lateinit fields.
 */
package app.subscriptions

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.feed2.HomeFeedPresenter
import app.fragment.BaseFragmentPresenter
import app.fragment.FeedFragment
import app.search.FeedAction
import app.tags.reducer.TagActionReducer
import app.util.ListingUtils
import app.prompt.AppContext
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.modules.feed.views.FeedView

internal class FeedPresenter(
  fragment: FeedFragment
) : BaseFragmentPresenter(fragment), EventSource<FeedAction>, EventConsumer {

  lateinit var layout: FrameLayout
  var events = IntentRelay<FeedAction>()
  var uuid: String? = null
  var index = -1
  var subscription = 1
  lateinit var feedView: FeedView
  private lateinit var feedModel: HomeFeedPresenter
  private val disposables = ConnectionManager()

  override fun attach(context: Context) {
    this.context = context
  }

  override fun detach() {
  }

  override fun resume() {
    events.produce(FeedAction.Resume)
  }

  override fun readArguments() {
    // Nothing is read unless the key "subscription" is present; otherwise index stays -1 and uuid
    // stays null.
    fragment.arguments?.takeIf { it.containsKey("subscription") }?.also {
      subscription = it.getInt("subscription").let {
        // A value with no entry in ListingUtils.indices(5) falls back to mode 1.
        ListingUtils.indices(5).getOrElse(it) { 1 }
      }
      index = it.getInt("index", -1)
      uuid = it.getString("uuid")
    }
  }

  override fun consume(event: Any?) {
    // The task is posted to AppContext.handler instead of being run in place.
    AppContext.handler.post(event.rowTapTask(this))
  }

  override fun createView(inflater: LayoutInflater, group: ViewGroup?): View {
    layout = FrameLayout(requireContext()).apply {
      setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.feedBackground))
      layoutParams = LinearLayout.LayoutParams(-1, -1)
    }
    feedModel = HomeFeedPresenter(
      context = requireContext(),
      sourceKey = uuid,
      sourceKind = index,
      mode = subscription
    )
    feedView = FeedView(requireContext()).apply {
      // Mode 2 picks the source_select shimmer layout, and any other mode picks the topic_select
      // one.
      shimmerResource = if (subscription == 2) R.layout.adapter_source_select else R.layout.adapter_topic_select
      recyclerView.apply {
        setClipToPadding(false)
        // Top padding is 16dp converted to pixels using the system density; for example,
        // densityDpi 480 gives 480/160*16 = 48 px.
        setPadding(0, (Resources.getSystem().displayMetrics.densityDpi / 160f * 16f).toInt(), 0, 0)
      }
    }
    layout.addView(feedView, LinearLayout.LayoutParams(-1, -1))
    disposables.apply {
      connect(BinderConnection(feedView, feedModel, TagActionReducer(false)).apply { intercept = true })
      connect(BinderConnection(feedModel, feedView))
      connect(BinderConnection(feedView, this@FeedPresenter))
      connect(BinderConnection(this@FeedPresenter, feedModel, TagActionReducer(false)).apply { intercept = true })
    }
    return layout
  }

  override fun emitStarted() {
    feedView.scheduleUpdate()
  }

  override fun destroy() {
    feedModel.destroy()
    feedView.destroy()
    events.destroy()
    // Connections are dropped last, after the model, the view and the relay are destroyed.
    disposables.disconnectAll()
  }

  override fun subscribe(observer: Observer<FeedAction>) {
    events.subscribe(observer)
  }

  override fun unsubscribe(observer: Observer<FeedAction>) {
    events.unsubscribe(observer)
  }
}
