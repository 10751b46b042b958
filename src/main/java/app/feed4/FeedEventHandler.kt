/*
 * Builds the home feed tab, a vertical layout with a header above a feed list, and wires its parts
 * into an event graph. onCreateView creates the ad holder and feed model, then links the feed view
 * and model both ways, the header and feed view to this handler, and this handler to the model.
 * Filter choices and resume events are published as FeedAction values through the relay. onDestroy
 * tears every part down and drops the links. onCreateView must run before onStart, onResume or
 * onDestroy, which use the lateinit fields it sets.
 */
package app.feed4

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import androidx.fragment.app.FragmentActivity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.prompt.AppContext
import app.ui.fragment.BaseFragmentPresenter
import app.ui.fragment.FeedFragment
import app.feed2.HomeFeedPresenter
import app.search.FeedAction
import app.tags.reducer.TagActionReducer
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ads.NativeAdHolder
import ads2.AdPlacement
import ng.catchup.android.R
import ng.catchup.android.components.header.view.HeaderView
import ng.catchup.android.modules.feed.views.FeedView

class FeedEventHandler(fragment: FeedFragment)
    : BaseFragmentPresenter(fragment),
EventSource<FeedAction>,
EventConsumer {
    private lateinit var layoutMain: LinearLayout
    private lateinit var headerView: HeaderView
    private lateinit var feedView: FeedView
    private lateinit var feedModel: HomeFeedPresenter
    /**
     * Created in onCreateView and passed to the feed model; onDestroy destroys its ads first.
     */
    private lateinit var adModel: NativeAdHolder

    /**
     * Collects every BinderConnection made in onCreateView so onDestroy can disconnect them
     * together.
     */
    private val subscriptions =
            ConnectionManager()

    /**
     * Carries FeedAction values to subscribers; subscribe and unsubscribe delegate to it, and the
     * model receives its output through the link made in onCreateView.
     */
    private var publisher = IntentRelay<FeedAction>()


    /**
     *  Passes [action] on to the subscribers, posted through the app handler.
     * */
    override fun consume(action: Any?) {
        // Feed taps and header clicks are handled on the main thread (dispatcher case 8).
        AppContext.handler.post(androidx.constraintlayout.motion.widget.ScreenTaskDispatcher(action, this, 8))
    }

    override fun hostActivity(): FragmentActivity = requiredActivity

    fun hostContext(): Context = context

    /**
     * Checks initialization so the root can be asked for before onCreateView has run without
     * throwing; it returns null until then.
     */
    override fun rootView(): View? = if (this::layoutMain.isInitialized) layoutMain else null

    /** Actions this tab publishes reach the feed model. */
    val eventSubject: IntentRelay<FeedAction> get() = publisher

    fun string(id: Int): String = context.getString(id)

    /** A choice of the sort dialog: 0 Following, 1 Latest; the feed model stores it and reloads. */
    fun onFilterSelected(filter: Int) {
        publisher.produce(FeedAction.Filter(filter))
    }

    /** The ⋮ menu's "Contact us": writes to the support address. */
    fun onContactUs() {
        // The address comes from a string resource; if no app handles mailto, the exception is
        // swallowed and nothing happens.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.app_email)))
        try {
            hostActivity().startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        this.layoutMain = LinearLayout(context)
        this.layoutMain.orientation = LinearLayout.VERTICAL
        this.layoutMain.setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        this.layoutMain.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        )

        val adPlacements =
                listOf(
                        AdPlacement(
                                6,
                                "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                        ))

        // Built before the feed model, which takes it as a constructor argument.
        this.adModel =
                NativeAdHolder(
                        this.requiredActivity,
                        adPlacements,
                        10)

        // Starts at page 0 with the ad holder created just above.
        this.feedModel =
                HomeFeedPresenter(
                        context,
                        page = 0,
                        adModel = this.adModel)

        /* The header */
        val headerView = HeaderView(context)
        headerView.setTitle(R.string.catchup)
        headerView.setIconLeft(R.drawable.ic_sort_24)
        headerView.setIconRight(R.drawable.ic_more_vert_24)
        // The header takes its natural height, and the feed added next fills the remaining space.
        this.layoutMain.addView(headerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        this.headerView = headerView

        /* The feed */
        val feedView = FeedView(context)
        this.layoutMain.addView(feedView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
        this.feedView = feedView

        // Feed view events pass through a TagActionReducer before reaching the model, with
        // intercept switched on for this link.
        val feedToModel = BinderConnection(feedView, feedModel, TagActionReducer(false))
        feedToModel.intercept = true
        this.subscriptions
                .connect(feedToModel)

        // The reverse link, with no reducer, so model output reaches the feed view.
        this.subscriptions
                .connect(BinderConnection(feedModel, feedView))

        // Header clicks come to this handler's consume, which reposts them through the app
        // handler.
        this.subscriptions
                .connect(BinderConnection(headerView, this, null, true))

        this.subscriptions
                .connect(BinderConnection(feedView, this))

        // Actions this handler publishes, such as Filter and Resume, reach the model through a
        // reducer set up the same way as the feed link.
        val selfToModel = BinderConnection(this, feedModel, TagActionReducer(false))
        selfToModel.intercept = true
        this.subscriptions
                .connect(selfToModel)


        return this.layoutMain
    }


    /**
     * Ads are destroyed before the model that holds them, then the views, then the relay, and the
     * connections last.
     */
    override fun onDestroy() {
        this.adModel.destroyAds()
        this.feedModel.destroy()
        this.headerView.destroy()
        this.feedView.destroy()
        this.publisher.destroy()
        this.subscriptions
                .disconnectAll()
    }


    override fun onStart() {
        // Runs on every start; feedView must already have been set by onCreateView.
        this.feedView.scheduleUpdate()
    }


    override fun onResume() {
        // Each resume publishes Resume, which reaches the model through the link made in
        // onCreateView.
        this.publisher
                .produce(FeedAction.Resume)
    }


    /**
     *  Subscribe a [subscriber] to this object.
     * */
    override fun subscribe(subscriber: Observer<FeedAction>) {
        this.publisher
                .subscribe(subscriber)
    }


    /**
     *  Unsubscribe [subscriber] from this object.
     * */
    override fun unsubscribe(subscriber: Observer<FeedAction>) {
        this.publisher
                .unsubscribe(subscriber)
    }


} //FeedEventHandler
