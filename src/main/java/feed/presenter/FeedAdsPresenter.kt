/*
 * Builds a feed screen with native ads mixed in. readArguments stores the feed type, index,
 * username and uuid from the fragment arguments. createView passes them to a HomeFeedPresenter,
 * builds a NativeAdHolder and a full-size FeedView, and links all of them and this presenter with
 * BinderConnections. readArguments must run before createView, and destroy and refreshFeed need
 * createView to have run first, because they use lateinit fields.
 */
package feed.presenter

import ads.NativeAdHolder
import ads2.AdPlacement
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.feed2.HomeFeedPresenter
import app.prompt.AppContext
import app.search.FeedAction
import app.tags.reducer.TagActionReducer
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import fragments.BaseFragmentPresenter
import fragments.FeedFragment
import ng.catchup.android.R
import ng.catchup.android.modules.feed.views.FeedView

class FeedAdsPresenter(fragment: FeedFragment) :
    BaseFragmentPresenter(fragment),
    EventConsumer, EventSource<FeedAction> {

    private val connections = ConnectionManager()
    val eventSubject = IntentRelay<FeedAction>()
    private var userhash: String? = null
    /**
     * Stays -1 when the arguments have no "feed" key or no "index" value; it is passed to the feed
     * model as sourceKind.
     */
    private var index: Int = -1
    private var type: Int = 0
    private var username: String? = null

    private lateinit var adModel: NativeAdHolder
    private lateinit var feedModel: HomeFeedPresenter
    lateinit var feedView: FeedView

    override fun readArguments() {
        with(fragment.arguments) {
            // Without a "feed" key none of the four fields are read, so userhash and username stay
            // null, index stays -1 and type stays 0.
            if (this != null && containsKey("feed")) {
                getInt("feed", -1).let {
                    // feed types, looked up by the index passed in the arguments
                    val feeds = android.support.v4.media.FeedTypeIndexes.all()
                    // An index outside the table falls back to 0. For example, a missing value
                    // read as -1, or 5 with a five-entry table, both give type 0.
                    type = if (it >= 0 && it < feeds.size) {
                        feeds[it]
                    } else {
                        0
                    }
                    username = getString("username")
                    index = getInt("index", -1)
                    userhash = getString("uuid")
                }
            }
        }
    }

    override fun consume(event: Any?) {
        // Events may arrive on any thread, so the relay is posted to the main handler. Events that
        // are not FeedAction are dropped.
        AppContext.mainHandler.post {
            if (event is FeedAction) eventSubject.produce(event)
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val activity = requireActivity()
        val units = listOf(AdPlacement(6, "ca-app-pub-0000000000000000/0000000000"))
        adModel = NativeAdHolder(
            activity,
            units,
            30
        )

        // The ad holder is handed in as adInserter, which lets the feed model place ads from it.
        feedModel = HomeFeedPresenter(
            requireContext(),
            sourceKey = userhash,
            sourceKind = index,
            contentType = type,
            category = username,
            adInserter = adModel
        )

        feedView = FeedView(requireContext()).apply {
            emptyOnOffset = true
            canPTR = false
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        connections += BinderConnection(
            from = feedView,
            to = feedModel,
            reducer = TagActionReducer(false)
        ).also { it.intercept = true }

        // The model drives what the view shows. The next two connections send both the view's and
        // the model's events to consume.
        connections += BinderConnection(feedModel, feedView)
        connections += BinderConnection(feedView, this@FeedAdsPresenter)
        connections += BinderConnection(feedModel, this@FeedAdsPresenter)

        // FeedActions this presenter emits, such as Resume and those relayed by consume, go to the
        // model through the same reducer.
        connections += BinderConnection(
            from = this@FeedAdsPresenter,
            to = feedModel,
            reducer = TagActionReducer(false)
        ).also { it.intercept = true }


        return feedView
    }

    override fun destroy() {
        // Ads are released first. If createView never ran, any of these lateinit accesses throws
        // UninitializedPropertyAccessException.
        adModel.destroyAds()
        feedModel.destroy()
        feedView.destroy()
        eventSubject.destroy()
        connections.disconnectAll()
    }

    override fun emitStarted() {
        eventSubject.produce(FeedAction.Resume)
    }

    fun refreshFeed() {
        feedView.scheduleUpdate()
    }

    override fun subscribe(subscriber: Observer<FeedAction>) {
        eventSubject.subscribe(subscriber)
    }

    override fun unsubscribe(subscriber: Observer<FeedAction>) {
        eventSubject.unsubscribe(subscriber)
    }
}
