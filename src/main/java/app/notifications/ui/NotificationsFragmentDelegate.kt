/*
 * Builds the notifications tab and connects a HomeFeedPresenter (source kind 3, content type 8) to
 * a FeedView and to this delegate. Feed taps reach consume, which on the main thread opens a
 * notification's link or runs its follow or store action. The note's visibility follows
 * NotificationHelper.notificationState: it is set in createView and after bus message type 23, and
 * the note refreshes on resume. The delegate is also an event source: emitStarted pushes
 * FeedAction.Resume through eventSubject into the model. destroy unregisters from the bus and
 * tears down the model, view, relay and bindings.
 */
package app.notifications.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.common.EventMessage
import app.common.NotificationHelper
import app.feed2.HomeFeedPresenter
import app.links.DeepLinkRouter
import app.util.RatingPrompt
import app.prompt.AppContext
import app.search.FeedAction
import app.tags.reducer.TagActionReducer
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import fragments.BaseFragmentPresenter
import fragments.FeedFragment
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.modules.feed.views.FeedView
import ng.catchup.android.modules.notifications.views.NotificationsInfoView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The notifications tab (proxy 1604): a titled list of the user's notifications (feed type 8),
 * with the "enable notifications" note above it while the system has them off. The feed view's
 * actions go to the model; a tapped row opens its link, and its button follows the user or opens
 * the store.
 */
class NotificationsFragmentDelegate(fragment: FeedFragment) : BaseFragmentPresenter(fragment),
    EventConsumer, EventSource<FeedAction> {

    /**
     * Holds every binding made in createView so destroy can disconnect them together.
     */
    private val connections = ConnectionManager()
    /**
     * Relays this delegate's own FeedActions to subscribers; the last binding in createView
     * connects it to the model.
     */
    private val eventSubject = IntentRelay<FeedAction>()

    /**
     * feedModel, feedView and infoView are set only in createView; onMessageEvent and resume check
     * infoView because they can run before it exists.
     */
    private lateinit var feedModel: HomeFeedPresenter
    private lateinit var feedView: FeedView
    private lateinit var infoView: NotificationsInfoView

    override fun consume(event: Any?) {
        // Work goes through the main handler, so navigation and follow toggles touch views on the
        // UI thread.
        AppContext.mainHandler.post {
            // A tapped card opens its trimmed link through DeepLinkRouter, and nothing happens if
            // the notification, its data or its link is null. An action tap runs "follow" (toggle
            // the profile, with the feed view) or "update" (open the store), and ignores other
            // actions and other event types.
            when (event) {
                is FeedAction.TapOnCardNotification ->
                    event.notification?.data?.link?.let { DeepLinkRouter.handleDeepLink(requireActivity(), it.trim()) }
                is FeedAction.TapOnCardNotificationAction -> when (event.notification?.action) {
                    "follow" -> event.notification?.data?.followProfile?.toggleFollow(requireActivity(), feedView, null, null)
                    "update" -> RatingPrompt.openStore(requireActivity())
                    else -> {
                    }
                }
                else -> {
                }
            }
        }
    }

    /** Bus type 23: the notification permission changed. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        // The isInitialized check skips messages that arrive before createView has made the note.
        if (event.type == 23 && ::infoView.isInitialized) showInfo()
    }

    private fun showInfo() {
        // The note is visible for every state except 2.
        infoView.visibility = if (NotificationHelper.notificationState != 2) View.VISIBLE else View.GONE
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val context = requireContext()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        val navView = NavView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setTitle(R.string.notifications)
            setIconLeft(0)
            setDivider(true)
        }
        layout.addView(navView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        infoView = NotificationsInfoView(context)
        layout.addView(infoView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // Sets the note before registering with the bus, so its first visibility does not wait for
        // a type 23 message.
        showInfo()
        // The isRegistered check keeps a second createView from registering again, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        feedModel = HomeFeedPresenter(context, sourceKind = 3, contentType = 8)
        feedView = FeedView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.feedBackground))
        }
        layout.addView(feedView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        // Feed view actions reach the model through TagActionReducer(false) with intercept on, and
        // the next binding sends the model's output back to the view.
        connections.connect(BinderConnection(feedView, feedModel, TagActionReducer(false)).also { it.intercept = true })
        connections.connect(BinderConnection(feedModel, feedView))
        // Both the view and the model also feed this delegate's consume, which picks out the
        // notification taps.
        connections.connect(BinderConnection(feedView, this))
        connections.connect(BinderConnection(feedModel, this))
        // This delegate's own events, such as Resume, reach the model through the same kind of
        // reducer.
        connections.connect(BinderConnection(this, feedModel, TagActionReducer(false)).also { it.intercept = true })
        return layout
    }

    /** The note re-reads the system setting each time the tab comes back. */
    override fun resume() {
        // Refreshes only after createView has made the note.
        if (::infoView.isInitialized) infoView.refresh()
    }

    override fun emitStarted() {
        // Resume reaches the model through the last binding made in createView.
        eventSubject.produce(FeedAction.Resume)
    }

    override fun destroy() {
        // feedModel and feedView are lateinit, so this teardown expects createView to have run;
        // the bus is dropped first and the bindings last.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        feedModel.destroy()
        feedView.destroy()
        eventSubject.destroy()
        connections.disconnectAll()
    }

    override fun subscribe(observer: Observer<FeedAction>) {
        eventSubject.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<FeedAction>) {
        eventSubject.unsubscribe(observer)
    }
}
