/*
 * Builds a profile feed with no ads. It reads the feed type and username from the fragment
 * arguments and wraps a FeedView in a vertical LinearLayout. That view is wired to a
 * HomeFeedPresenter and this presenter the same way as the ad feed. The username is dropped before
 * the model is built when it matches the signed-in user. consume forwards FeedActions to
 * subscribers and also posts every non-null event to a dispatcher. destroy and refreshFeed need
 * createView to have run first.
 */
package feed.presenter

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.feed2.HomeFeedPresenter
import app.profile.ProfileItem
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
import shared.Globals

class ProfileFeedPresenter(fragment: FeedFragment) : BaseFragmentPresenter(fragment),
    EventConsumer, EventSource<FeedAction> {

    private val connections = ConnectionManager()
    private val eventSubject = IntentRelay<FeedAction>()
    private var type: Int = 0
    private var username: String? = null

    private lateinit var feedModel: HomeFeedPresenter
    lateinit var layout: LinearLayout
    private lateinit var feedView: FeedView

    override fun readArguments() {
        fragment.arguments?.run {
            // Only "feed" and "username" are read. Without "feed", type stays 0 and username stays
            // null.
            if (containsKey("feed")) {
                getInt("feed", -1).let {
                    // feed types, looked up by the index passed in the intent
                    val feeds = android.support.v4.media.FeedTypeIndexes.all()
                    // An out-of-range or missing index, read as -1, gives type 0.
                    type = if (it >= 0 && it < feeds.size) {
                        feeds[it]
                    } else {
                        0
                    }
                    username = getString("username")
                }
            }
        }
    }

    override fun consume(event: Any?) {
        // Both tasks go on the main handler in posting order, so the FeedAction relay runs before
        // the dispatcher task for the same event.
        AppContext.mainHandler.post {
            if (event is FeedAction) eventSubject.produce(event)
        }
        // Row taps (open a profile, follow or unfollow) are handled by the dispatcher's case 7.
        if (event != null) AppContext.mainHandler.post(com.facebook.appevents.ondeviceprocessing.EventTaskDispatcher(event, this, 7))
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        layout = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.background
                )
            )
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        // Plain let, not ?.let, so this runs when no user is signed in as well. For example,
        // username "ann" with signed-in user "ann" gives null, while "bob" gives "bob". With no
        // signed-in user, a null username stays null and any other username is kept.
        val creatorName = Globals.currentUser?.data?.username.let {
            if (username == it) {
                null
            } else {
                username
            }
        }

        // No source key, source kind or ad inserter is given, so the model uses its defaults for
        // them.
        feedModel = HomeFeedPresenter(
            requireContext(),
            contentType = type,
            category = creatorName
        )

        feedView = FeedView(requireContext()).apply {
            // Turns 64 dp into pixels with densityDpi / 160. At 480 dpi that is 3 × 64 = 192 px.
            // It uses system display metrics, not the context's.
            emptyAdjust = (Resources.getSystem().displayMetrics.densityDpi / 160f * 64f).toInt()
            setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.feedBackground))
            recyclerView.apply {
                // The list gets 16 dp of top padding, which is 48 px at 480 dpi. Turning clipping
                // off lets rows scroll through that padding instead of being cut off at it.
                clipToPadding = false
                setPadding(
                    0,
                    (Resources.getSystem().displayMetrics.densityDpi / 160f * 16f).toInt(),
                    0,
                    0
                )
            }

            // Rows use the profile row layout while the shimmer placeholder shows.
            shimmerResource = R.layout.adapter_profile
        }

        layout.addView(feedView, LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        connections += BinderConnection(
            from = feedView,
            to = feedModel,
            reducer = TagActionReducer(false)
        ).also { it.intercept = true }

        // The view renders the model's output. The next two connections feed both the view's and
        // the model's events into consume.
        connections += BinderConnection(feedModel, feedView)
        connections += BinderConnection(feedView, this@ProfileFeedPresenter)
        connections += BinderConnection(feedModel, this@ProfileFeedPresenter)

        // FeedActions this presenter emits, such as Resume from emitStarted, go to the model
        // through the same reducer.
        connections += BinderConnection(
            from = this@ProfileFeedPresenter,
            to = feedModel,
            reducer = TagActionReducer(false)
        ).also { it.intercept = true }

        // The wrapper layout is returned, not the FeedView.
        return layout
    }

    override fun destroy() {
        // No ad holder exists here, so only the model, view, relay and connections are torn down.
        feedModel.destroy()
        feedView.destroy()
        eventSubject.destroy()
        connections.disconnectAll()
    }

    override fun emitStarted() {
        eventSubject.produce(FeedAction.Resume)
    }

    fun refreshFeed() {
        // Uses feedView, so it fails if createView has not run yet.
        feedView.scheduleUpdate()
    }

    override fun subscribe(subscriber: Observer<FeedAction>) {
        eventSubject.subscribe(subscriber)
    }

    override fun unsubscribe(subscriber: Observer<FeedAction>) {
        eventSubject.unsubscribe(subscriber)
    }
}
