/*
 * Builds a vertical screen with a header above a feed list and wires them to a feed model through
 * binder connections kept in one ConnectionManager. createView must run before the other lifecycle
 * methods, since it sets the lateinit fields that destroy, onResume and emitStarted read. Feed
 * view events reach the model through a reducer, model output goes back to the view, header and
 * feed view events come to this presenter, and the presenter's own FeedActions reach the model
 * through a second reducer. Teardown destroys each component and then drops every connection.
 */
package f2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.search.FeedAction
import app.feed2.HomeFeedPresenter
import app.tags.reducer.TagActionReducer
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import ng.catchup.android.R
import ng.catchup.android.components.header.view.HeaderView
import ng.catchup.android.modules.feed.views.FeedView
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import q1.BaseFragmentPresenter
import q1.FeedFragment
import app.prompt.AppContext

class ExplorePresenter(fragment: FeedFragment) : BaseFragmentPresenter(fragment), EventSource<FeedAction>, EventConsumer {
    lateinit var layout: LinearLayout
    lateinit var headerView: HeaderView

    lateinit var feedModel: HomeFeedPresenter

    lateinit var feedView: FeedView

    /**
     * Holds all five connections made in createView, so the single disconnectAll in destroy
     * releases them together.
     */
    @JvmField
    val subscriptions = ConnectionManager()
    /**
     * A relay for publishing and subscribing to [FeedAction]s.
     */
    @JvmField
    var subject: IntentRelay<FeedAction> = IntentRelay()

    /**
     * FeedActions go on to the model; taps and header clicks are acted on (d case 6).
     */
    override fun consume(event: Any?) {
        // Incoming values are handled on the main thread.
        AppContext.handler.post {
            // Only FeedAction values are republished on subject, where observers added through
            // subscribe receive them; any other non-null value goes only to the dispatcher.
            if (event is FeedAction) {
                this.subject.produce(event)
            }
            // Taps on the cards and the header's search icon act here (d case 6).
            if (event != null) androidx.browser.trusted.PresenterTaskDispatcher(event, this, 6).run()
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val linearLayout = LinearLayout(context())
        linearLayout.setBackgroundColor(ContextCompat.getColor(linearLayout.context, R.color.background))
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.layout = linearLayout
        // The model is created before any connection because the binders below take it as an
        // endpoint.
        this.feedModel = HomeFeedPresenter(context(), type = 1, autoLoad = true)
        this.headerView = HeaderView(context())
        this.headerView.setTitle(R.string.explore)
        this.headerView.setIconLeft(R.drawable.ic_search_24)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.layout.addView(this.headerView, layoutParams)
        this.feedView = FeedView(context())
        val feedParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // With weight 1 the feed fills whatever height the wrap-content header leaves.
        feedParams.weight = 1f
        this.layout.addView(this.feedView, feedParams)
        val reducer = TagActionReducer(false)
        val viewToModel = BinderConnection(this.feedView, this.feedModel, reducer,  false).also {
            it.intercept = true
        }
        subscriptions.connect(viewToModel)
        val modelToView = BinderConnection(this.feedModel, this.feedView, null, false)
        this.subscriptions.connect(modelToView)
        // This is the only connection built with true as its last argument.
        val headerToPresenter = BinderConnection(this.headerView, this, null, true)
        this.subscriptions.connect(headerToPresenter)
        val viewToPresenter = BinderConnection(this.feedView, this, null, false)
        this.subscriptions.connect(viewToPresenter)
        // A second reducer instance is used here rather than sharing the one on the view-to-model
        // connection.
        val reducer2 = TagActionReducer(false)
        val presenterToModel = BinderConnection(this, this.feedModel, reducer2, false).also {
            it.intercept = true
        }
        this.subscriptions.connect(presenterToModel)
        return this.layout
    }

    override fun destroy() {
        // Components are destroyed first and the connections are dropped last.
        this.feedModel.destroy()
        this.headerView.destroy()
        this.feedView.destroy()
        this.subject.destroy()
        this.subscriptions.disconnectAll()
    }

    override fun onResume() {
        // Each resume publishes Resume on the same relay as forwarded FeedActions.
        this.subject.produce(FeedAction.Resume)
    }

    override fun emitStarted() {
        this.feedView.scheduleUpdate()
    }

    /**
     * Subscription is delegated to subject, which is how this presenter acts as the FeedAction
     * source for presenterToModel.
     */
    override fun subscribe(observer: Observer<FeedAction>) {
        return this.subject.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<FeedAction>) {
        return this.subject.unsubscribe(observer)
    }
}
