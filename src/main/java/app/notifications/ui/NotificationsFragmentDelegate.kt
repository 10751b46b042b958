package app.notifications.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.feed2.HomeFeedPresenter
import app.prompt.AppContext
import app.search.FeedAction
import app.tags.reducer.TagActionReducer
import eventstream.Consumer2
import eventstream.EventSource
import eventstream.Observer
import fragments.BaseFragmentPresenter
import fragments.FeedFragment
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.modules.feed.views.FeedView

/**
 * The notifications tab (proxy 1601): a titled list of the user's notifications (feed type 8),
 * wired like the profile feeds: the feed view's actions and this presenter's go to the model.
 */
class NotificationsFragmentDelegate(fragment: FeedFragment) : BaseFragmentPresenter(fragment),
    Consumer2, EventSource<FeedAction> {

    private val connections = ConnectionManager()
    private val eventSubject = IntentRelay<FeedAction>()

    private lateinit var feedModel: HomeFeedPresenter
    private lateinit var feedView: FeedView

    override fun consume(event: Any?) {
        AppContext.mainHandler.post {
            if (event is FeedAction) eventSubject.produce(event)
        }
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

        feedModel = HomeFeedPresenter(context, contentType = 8)
        feedView = FeedView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.feedBackground))
        }
        layout.addView(feedView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))

        connections.connect(BinderConnection(feedView, feedModel, TagActionReducer(false)).also { it.intercept = true })
        connections.connect(BinderConnection(feedModel, feedView))
        connections.connect(BinderConnection(feedView, this))
        connections.connect(BinderConnection(feedModel, this))
        connections.connect(BinderConnection(this, feedModel, TagActionReducer(false)).also { it.intercept = true })
        return layout
    }

    override fun emitStarted() {
        eventSubject.produce(FeedAction.Resume)
    }

    override fun destroy() {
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
