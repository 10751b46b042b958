/*
 * Shows the feed of one source or one topic, parsed from the JSON extra of the launching intent;
 * when neither extra is present the activity finishes at once. setupViews builds the nav bar and a
 * FeedView headed by the source or topic. It also creates a native-ad holder and a
 * HomeFeedPresenter, then binds the view, the model, the nav bar and this controller together.
 * Taps come back through consume on the main thread, where follows are toggled, other sources,
 * topics or content are opened, and the overflow menu is shown with this page's relay. onResume
 * sends Resume to the model through the relay.
 */
package app.source

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import ads.NativeAdHolder
import ads2.AdPlacement
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.feed2.HomeFeedPresenter
import app.follow.TagState
import app.follow.FollowResultHandler
import app.follow.UnfollowResultHandler
import app.api.TagApi
import app.api.TagUnsubscribeTask
import app.pelverix.FeedActionHelper
import app.prompt.AppContext
import app.search.FeedAction
import app.tags.model.TagItem
import app.tags.reducer.TagActionReducer
import app.ui.fragment.BaseController
import app.user.viewmodel.SourceState
import com.google.gson.Gson
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.modules.feed.views.FeedView
import java.util.concurrent.Executors
import sourceprofile.SourceProfileView

/**
 * The page of one source (ActivityBase proxy 122, extra "source": the source as JSON) or one
 * topic (proxy 123, extra "topic"): a back bar, the header with its follow button, and the
 * source's or topic's stories with paging and native ads.
 */
class SourceFeedController(activity: AppCompatActivity) : BaseController(activity),
    SourceProfileView,
    EventSource<FeedAction>, EventConsumer {

    /**
     * Holds the bindings made in setupViews so onDestroy can disconnect them together.
     */
    private val disposables = ConnectionManager()
    /**
     * One relay serves as events, as actions and as the backing for subscribe and unsubscribe.
     */
    override val events = IntentRelay<FeedAction>()
    /** The page's actions, as the dispatcher names them. */
    @JvmField
    val actions: IntentRelay<FeedAction> = events
    /**
     * Parsed once at construction; a missing extra gives null, and malformed JSON makes Gson throw
     * here.
     */
    private val source: SourceState? =
        activity.intent.getStringExtra("source")?.let { Gson().fromJson(it, SourceItem::class.java) }
            ?.let { SourceState(it) }
    /**
     * The topic is read the same way from the "topic" extra; on a source page it is null.
     */
    private val topic: TagState? =
        activity.intent.getStringExtra("topic")?.let { Gson().fromJson(it, TagItem::class.java) }
            ?.let { TagState(it) }

    /** The source shown, as a shared state (null on a topic page). */
    @JvmField
    val appState: state.AppState<SourceItem>? = source

    /**
     * These are set only in setupViews after the source/topic check, which is why onDestroy checks
     * the same condition first.
     */
    private lateinit var adModel: NativeAdHolder
    private lateinit var feedModel: HomeFeedPresenter
    lateinit var layoutMain: LinearLayout
    lateinit var navView: NavView
    override lateinit var feedView: FeedView

    override fun setupViews() {
        // With neither extra, the lateinit fields stay unset.
        if (source == null && topic == null) {
            activity.finish()
            return
        }
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        adModel = NativeAdHolder(activity, listOf(AdPlacement(6, "ca-app-pub-0000000000000000/0000000000")), 10)
        // The presenter gets whichever of source and topic is set, and the other stays null; it
        // also receives the ad holder created just above.
        feedModel = HomeFeedPresenter(activity, source = source, topic = topic, adModel = adModel)

        layoutMain = LinearLayout(activity)
        layoutMain.orientation = LinearLayout.VERTICAL
        layoutMain.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
        activity.setContentView(layoutMain)

        navView = NavView(activity)
        // The title comes from the source, else from the topic.
        navView.setTitle(source?.data?.title ?: topic?.data?.title)
        navView.setIconLeft(R.drawable.ic_arrow_back_24)
        navView.setIconRight(R.drawable.ic_search_24)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
        layoutMain.addView(navView, LinearLayout.LayoutParams(-1, -2))

        feedView = FeedView(activity)
        layoutMain.addView(feedView, LinearLayout.LayoutParams(-1, -1))
        // The header is the source if there is one, else the topic.
        feedView.header = source ?: topic

        // Feed view actions reach the model through TagActionReducer(false), and the model's
        // output goes back to the view.
        disposables.connect(BinderConnection(feedView, feedModel, TagActionReducer(false), true))
        disposables.connect(BinderConnection(feedModel, feedView))
        // Nav bar clicks and feed taps both reach consume; this controller's own relay events
        // (Resume, and Dismiss from the overflow menu rows) go to the model through another
        // reducer.
        disposables.connect(BinderConnection(navView, this, null, true))
        disposables.connect(BinderConnection(feedView, this))
        disposables.connect(BinderConnection(this, feedModel, TagActionReducer(false), true))
        feedView.scheduleUpdate()
    }

    /** Feed taps, the header's follow button and the back icon, handled on the main thread. */
    override fun consume(event: Any?) {
        // Everything runs on the main handler, so the branches below can touch views.
        AppContext.mainHandler.post {
            // Taps on the page's own source or topic are ignored by comparing ids. On a topic page
            // source is null, so a card source with a non-null id opens. The overflow menu gets
            // events, so its rows' Dismiss reaches the model.
            when (event) {
                NavAction.LeftClick -> {
                    activity.finish()
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
                }
                // Search within this source or topic (ActivityBase 124).
                NavAction.RightClick -> AppContext.openDetail(activity, source ?: topic)
                is FeedAction.TapOnFollow -> toggleFollow(event.item)
                is FeedAction.TapOnCardSource -> if (event.source?.id != source?.id) event.source?.openSourcePage(activity)
                is FeedAction.TapOnCardTag -> if (event.tag?.id != topic?.id) event.tag?.openTopicPage(activity)
                is FeedAction.TapOnCardBody -> event.content?.showInterstitial(activity)
                is FeedAction.TapOnCardImage -> event.content?.showInterstitial(activity)
                is FeedAction.TapOnCardOverflow -> FeedActionHelper.showMenu(activity, layoutMain, event.content, events)
                is FeedAction.TapOnCardAction -> FeedActionHelper.handleAction(activity, layoutMain, event.content, event.action)
            }
        }
    }

    private fun toggleFollow(item: Any?) {
        // A source is unfollowed when its subscribed flag is true and followed otherwise, with
        // layoutMain passed along.
        if (item is SourceState) {
            if (item.data?.subscribed == true) item.unfollow(layoutMain) else item.follow(layoutMain)
        } else if (item is TagState) {
            // A topic without data does nothing.
            val tag = item.data ?: return
            val api = TagApi(activity)
            // The topic's state is flipped first, then the request runs on a new single-thread
            // executor. For example, subscribed true leads to setFollowing(false) and then the
            // unsubscribe task with an UnfollowResultHandler.
            if (tag.subscribed) {
                item.setFollowing(false)
                Executors.newSingleThreadExecutor().execute(TagUnsubscribeTask(api, tag.id, UnfollowResultHandler(item, layoutMain)))
            } else {
                item.setFollowing(true)
                Executors.newSingleThreadExecutor().execute { api.subscribe(tag.id, FollowResultHandler(item, layoutMain)) }
            }
        }
    }

    /** The page loads (or retries) its stories whenever it comes back, as the home tab does. */
    override fun onResume() {
        // Resume reaches the model through the last binding made in setupViews.
        events.produce(FeedAction.Resume)
    }

    override fun onBackPressed(): Boolean {
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun onDestroy() {
        // Matches the early finish in setupViews: with neither extra, the lateinit fields were
        // never set and reading them would throw.
        if (source == null && topic == null) return
        // Ads go first, then the model, nav bar, feed view and relay, and the bindings last.
        adModel.destroyAds()
        feedModel.destroy()
        navView.destroy()
        feedView.destroy()
        events.destroy()
        disposables.disconnectAll()
    }

    override fun subscribe(observer: Observer<FeedAction>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<FeedAction>) {
        events.unsubscribe(observer)
    }
}
