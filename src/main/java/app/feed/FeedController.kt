/*
 * Builds a feed screen from the launching intent's extras (feed type index, title and an optional
 * JSON list of content items), then wires views, presenter and controller together with binder
 * connections kept in one ConnectionManager. Feed view events go to the presenter through a
 * TagActionReducer and the presenter's output goes back to the feed view. Nav bar and feed view
 * events come to the controller's consume. FeedAction values the controller emits through its
 * relay reach the presenter through a second reducer. The init block must parse the extras before
 * setupViews builds everything, and onDestroy tears down only what setupViews created.
 */
package app.feed

import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.LinearLayout.VERTICAL
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import ads.NativeAdHolder
import ads2.AdPlacement
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.feed2.HomeFeedPresenter
import app.feed3.FeedItem
import app.feed3.FeedItemNode
import app.search.FeedAction
import app.tags.reducer.TagActionReducer
import app.prompt.AppContext
import content.ContentItem
import content.ContentItemListToken
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import q1.BaseController
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.modules.feed.views.FeedView

internal class FeedController(activity : AppCompatActivity) : BaseController(activity), EventSource<FeedAction>, EventConsumer {

    /**
     * Holds every binder connection made in setupViews, so onDestroy can drop them all with one
     * disconnectAll.
     */
    private val disposables = ConnectionManager()
    /**
     * FeedAction stream the controller emits; subscribe and unsubscribe delegate to it, which is
     * how the Controller to DataModel binder receives Pause and Resume.
     */
    @JvmField
    val events : IntentRelay<FeedAction> = IntentRelay()
    private lateinit var feedModel : HomeFeedPresenter
    private lateinit var adModel : NativeAdHolder
    private val feedType : FeedType?
    private val title : String?
    private var items : ArrayList<FeedItemNode>? = null

    lateinit var layoutMain : LinearLayout
    lateinit var navView : NavView
    private lateinit var feedView : FeedView

    init {
        title = activity.intent.getStringExtra("title")
        val type = activity.intent.getIntExtra("feed", -1)
        // An out-of-range or missing "feed" extra (default -1) leaves feedType null, which makes
        // setupViews finish the activity.
        feedType = if (type >= 0 && type < FeedType.values().size) {
            FeedType.values()[type]
        } else {
            null
        }
        val itemsString = activity.intent.getStringExtra("items")
        val itemsType = ContentItemListToken().type
        // A missing "items" extra makes Gson return null here, so items stays null and the feed
        // loads on resume instead.
        val contentItems : List<ContentItem?>? = GsonBuilder().create().fromJson(itemsString, itemsType)

        // An empty JSON array still gives a non-null, empty list; setupViews and onResume treat it
        // like null through isNullOrEmpty.
        if (contentItems != null) {
            items = ArrayList()
            contentItems.forEach {
                // Null entries are skipped, so an array of [a, null, b] yields two nodes, each
                // wrapping the item's id, the type "content" and the item itself.
                it?.let { item -> items!!.add(FeedItemNode(FeedItem(model.feed.FeedItem(item.id, "content", content = item)))) }
            }
        } else {
            items = null
        }
    }

    /**
     * Card taps, scrolling and the back icon are handled on the main handler (dispatcher case 5).
     */
    override fun consume(value : Any?) {
        AppContext.handler.post(com.facebook.appevents.ondeviceprocessing.EventTaskDispatcher(value, this, 5))
    }

    override fun onBackPressed(): Boolean {
        activity.finish()
        // Exit animation set right after finish, the reverse of the slide-in set in setupViews;
        // returning true marks the back press as handled.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun setupViews() {

        // Bail out before any lateinit field is set; onDestroy then returns early too.
        if (feedType == null) {
            activity.finish()
            return
        }

        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        val bannerPlacement = AdPlacement(6, "ca-app-pub-0000000000000000/0000000000")
        // The ad holder is created before the presenter because the presenter takes it as adModel.
        adModel = NativeAdHolder(activity, listOf(bannerPlacement), 10)
        // The ordinal is the same index read from the "feed" extra; initialItems may be null or
        // empty.
        feedModel = HomeFeedPresenter(activity, feedType = feedType.ordinal, initialItems = items,
            adModel = adModel)

        layoutMain = LinearLayout(activity)
        layoutMain.orientation = VERTICAL
        layoutMain.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
        layoutMain.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        activity.setContentView(layoutMain)

        navView = NavView(activity)
        navView.setTitle(title)
        navView.setAvatar(null)
        navView.setCenterAlpha(1f)
        navView.setIconLeft(R.drawable.ic_arrow_back_24)
        layoutMain.addView(navView, LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        feedView = FeedView(activity)
        // In a vertical LinearLayout this MATCH_PARENT height fills whatever height the
        // wrap-content nav bar leaves.
        layoutMain.addView(feedView, LayoutParams(MATCH_PARENT, MATCH_PARENT))

        // Feed View --> DataModel
        val viewToModel = BinderConnection(feedView, feedModel, TagActionReducer(false), false)
        viewToModel.intercept = true
        disposables.connect(viewToModel)

        // DataModel --> Feed View
        disposables.connect(BinderConnection(feedModel, feedView, null, false))

        // Navigation bar --> Controller
        disposables.connect(BinderConnection(navView, this, null, true))

        // Feed view --> Controller
        disposables.connect(BinderConnection(feedView, this, null, false))

        // Controller --> DataModel
        val controllerToModel = BinderConnection(this, feedModel, TagActionReducer(false), false)
        controllerToModel.intercept = true
        disposables.connect(controllerToModel)

        // Runs only after every connection is made, so the Pause goes out through the Controller
        // to DataModel binder; without preloaded items the feed view schedules its own update.
        if (!items.isNullOrEmpty()) {
            events.produce(FeedAction.Pause)
        } else {
            feedView.scheduleUpdate()
        }
    }

    override fun onDestroy() {
        // Without this return the first lateinit access below would throw
        // UninitializedPropertyAccessException, since setupViews left them unset.
        if (feedType == null) return
        adModel.destroyAds()
        feedModel.destroy()
        navView.destroy()
        feedView.destroy()
        events.destroy()
        disposables.disconnectAll()
    }

    /** Each return to the screen loads the feed, unless it opened with its items given. */
    override fun onResume() {
        if (items.isNullOrEmpty()) onRefresh()
    }

    fun onRefresh() {
        // Also called from onResume whenever no items were given, so every return to the screen
        // emits Resume.
        events.produce(FeedAction.Resume)
    }

    override fun subscribe(observer: Observer<FeedAction>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<FeedAction>) {
        events.unsubscribe(observer)
    }
}
