/*
 * Shows a feed list with pull-to-refresh and turns incoming feed state into adapter updates. A
 * SwipeRefreshLayout wraps a RecyclerView whose ConcatAdapter stacks shimmer, empty-state, feed
 * and spinner-footer rows, and a header adapter is put in front when one arrives. consume takes
 * FeedEvent objects and, on the main handler, updates row visibility, load status and the header,
 * then redraws the feed. Actions leave through the events relay, which the adapters receive and
 * which pull-to-refresh uses to send Clear. Both constructors call initViews, so the other members
 * assume the views and adapters already exist.
 */
package ng.catchup.android.modules.feed.views

import android.content.Context
import android.content.res.Resources
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.feed.adapter.EmptyStateAdapter
import app.feed.adapter.FeedAdapter
import app.feed.adapter.FeedHeaderAdapter
import app.feed.adapter.ShimmerAdapter
import app.feed.adapter.SpinnerAdapter
import scroll.EmptyOffsetTask
import app.feed.scroll.FeedScrollListener
import app.events.IntentRelay
import app.feed2.FeedEvent
import app.feed2.FeedEffect
import app.follow.TagState
import app.search.FeedAction
import app.prompt.AppContext
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import paging.LoadMoreScrollListener
import app.user.viewmodel.SourceState
import ng.catchup.android.R

class FeedView : FrameLayout, ViewTreeObserver.OnGlobalLayoutListener, EventSource<FeedAction>, EventConsumer {
    lateinit var swipeLayout: SwipeRefreshLayout
    lateinit var recyclerItems: RecyclerView
    var headerAdapter: FeedHeaderAdapter? = null
    var shimmerAdapter: ShimmerAdapter? = null
    var emptyAdapter: EmptyStateAdapter? = null
    var concatAdapter: ConcatAdapter? = null
    var subscriptionAdapter: FeedAdapter? = null
    var footerAdapter: SpinnerAdapter? = null
    var layoutManager: LinearLayoutManager? = null
    var loadMoreListener: LoadMoreScrollListener? = null
    /**
     * Passed to LoadMoreScrollListener in initViews, together with the layout manager.
     */
    private val loadThreshold = 1000
    /**
     * Setting false disables swipeLayout at once. initViews copies the current value onto
     * swipeLayout when it builds it.
     */
    var canPTR = true
        set(enable) {
            field = enable
            if (!enable) {
                swipeLayout.isEnabled = false
            }
        }
    /**
     * Given to the feed and header adapters. subscribe and unsubscribe hand observers straight to
     * it.
     */
    val events = IntentRelay<FeedAction>()
    val recyclerView: RecyclerView
        get() = recyclerItems
    /**
     * The value is stored even while subscriptionAdapter is null. When the adapter exists, every
     * feed row is redrawn with the new highlight.
     */
    var showSubscription = false
        set(show) {
            field = show
            if (subscriptionAdapter != null) {
                subscriptionAdapter!!.highlighted = show
                subscriptionAdapter!!.notifyDataSetChanged()
            }
        }
    /**
     * False from the moment scheduleUpdate registers for a layout pass until onGlobalLayout runs.
     */
    private var ready = true
    /**
     * headerSize checks the compact flag set here before it redraws the empty row.
     */
    var emptyOnOffset = false
        set(empty) {
            field = empty
            if (emptyAdapter != null) {
                emptyAdapter!!.compact = empty
            }
        }
    var emptyAdjust = 0
        set(offset) {
            field = offset
            if (emptyAdapter != null) {
                emptyAdapter!!.bottomOffset = offset
            }
        }

    /**
     * Reads always return null. Writing null puts an empty string into the empty-state adapter.
     * FeedEffect.Error also writes through here.
     */
    var emptyBody: String?
        get() = null
        set(body) {
            if (emptyAdapter != null) {
                emptyAdapter!!.body = body ?: ""
            }
        }
    var emptyTitle: String?
        get() = null
        set(title) {
            if (emptyAdapter != null) {
                emptyAdapter!!.title = title ?: ""
            }
        }

    /**
     * Only a SourceState or a TagState installs a header, placed first in the
     * concat adapter; any other value is ignored. Each accepted set adds another header adapter.
     */
    var header: Any?
        get() = null
        set(newHeader) {
            if (newHeader is SourceState) {
                headerAdapter = FeedHeaderAdapter(context, newHeader, events)
                concatAdapter?.addAdapter(0, headerAdapter!!)
            } else if (newHeader is TagState) {
                headerAdapter = FeedHeaderAdapter(context, newHeader, events)
                concatAdapter?.addAdapter(0, headerAdapter!!)
            }
        }

    /**
     * Reads return DEFAULT_VALUE. A write sets the top offset of the empty-state and shimmer
     * adapters and marks the empty adapter as having more. Row 0 is redrawn only in compact mode
     * and only when that adapter has rows.
     */
    var headerSize: Int
        get() {
            return DEFAULT_VALUE
        }
        set(inSize) {
            if (emptyAdapter != null) {
                emptyAdapter!!.hasMore = true
                emptyAdapter!!.topOffset = inSize
                if (emptyAdapter!!.compact) {
                    if (emptyAdapter!!.itemCount > 0) {
                        emptyAdapter!!.notifyItemChanged(0)
                    }
                }
            }
            if (shimmerAdapter != null) {
                shimmerAdapter!!.topOffset = inSize
            }
        }
    fun scheduleUpdate() {
        // Skips the call while a layout pass is already pending; onGlobalLayout sets ready back
        // to true, so a later call schedules again.
        if (!ready) {
            return
        }
        // requestLayout starts a layout pass, and the listener added here makes onGlobalLayout run
        // when that pass ends.
        AppContext.runOnUi {
            ready = false
            getViewTreeObserver().addOnGlobalLayoutListener(this)
            requestLayout()
        }
    }

    override fun onGlobalLayout() {
        // Removing the listener first means one scheduled pass gives exactly one offset update.
        this.getViewTreeObserver().removeOnGlobalLayoutListener(this)
        ready = true

        // This is the height of the whole FeedView, which EmptyOffsetTask receives as the header
        // height.
        val headerHeight = getHeight()
        AppContext.runOnUi(EmptyOffsetTask(this, headerHeight))
    }

    /**
     * Reads return DEFAULT_VALUE. Writes set the row layout the shimmer adapter draws.
     */
    var shimmerResource: Int
        get() = DEFAULT_VALUE
        set(layout) {
            if (shimmerAdapter != null) {
                shimmerAdapter!!.rowLayout = layout
            }
        }

    fun initViews() {
        val context = context
        subscriptionAdapter = FeedAdapter(context, events)
        val emptyTitle = context.getString(R.string.nothing_s_here)
        val emptyBody = context.getString(R.string.looks_like_empty)
        emptyAdapter = EmptyStateAdapter(context, emptyTitle, emptyBody)
        shimmerAdapter = ShimmerAdapter(context)
        footerAdapter = SpinnerAdapter(context)
        // The order is the row order: shimmer, then empty state, then feed, then footer. The
        // header setter later inserts at index 0, so a header becomes the first row.
        val adapters = arrayOf<RecyclerView.Adapter<*>?>(
            shimmerAdapter, emptyAdapter, subscriptionAdapter, footerAdapter
        )
        concatAdapter = ConcatAdapter(*adapters)

        layoutManager = LinearLayoutManager(context)
        // The trigger distance below scales by densityDpi / 160, so at 480 dpi a 120dp pull is 3.0
        // × 120 = 360 px.
        swipeLayout = SwipeRefreshLayout(context)
        // Pull-to-refresh is on unless canPTR turns it off.
        swipeLayout.isEnabled = canPTR

        // pull distance of 120dp, converted to pixels
        swipeLayout.setDistanceToTriggerSync((Resources.getSystem().displayMetrics.densityDpi / 160.0f * 120.0f).toInt())
        addView(
            swipeLayout,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
        recyclerItems = RecyclerView(context)
        recyclerItems.setAdapter(concatAdapter)
        // With no item animator, the notifyItemChanged and notifyDataSetChanged calls in consume
        // redraw rows with no change animation.
        recyclerItems.setItemAnimator(null)
        recyclerItems.setLayoutManager(layoutManager)
        recyclerItems.setOverScrollMode(OVER_SCROLL_NEVER)
        recyclerItems.setVerticalScrollBarEnabled(true)
        // Hidden until the first FeedEvent reaches consume, which makes it visible.
        recyclerItems.setVisibility(GONE)
        recyclerItems.setHasFixedSize(false)
        swipeLayout.addView(
            recyclerItems,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        )
        if (loadMoreListener != null) {
            loadMoreListener!!.isLoading = false
            loadMoreListener!!.hasMore = true
        }
        // consume later copies each state's loading and hasMore into this listener.
        val listener = LoadMoreScrollListener(layoutManager, loadThreshold, FeedScrollListener(this))
        loadMoreListener = listener
        recyclerItems.addOnScrollListener(listener)
        // a pull-to-refresh asks subscribers to clear the feed after a short delay
        swipeLayout.setOnRefreshListener {
            // When the view is detached, handler is null and no Clear is sent. The refresh spinner
            // then stays on until consume receives a state.
            handler?.postDelayed({ events.produce(FeedAction.Clear()) }, 500L)
        }
        // This also catches the first layout, so onGlobalLayout runs EmptyOffsetTask once without
        // scheduleUpdate. An observer that is no longer alive throws when used, hence the check.
        val observer = getViewTreeObserver()
        if (observer.isAlive) {
            observer.addOnGlobalLayoutListener(this)
        }
    }

    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * Used when the view is inflated from XML. Like the one-argument constructor, it ends by
     * calling initViews.
     */
    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs) {
        val a: TypedArray = context.obtainStyledAttributes(
            attrs, R.styleable.FeedView, 0, 0
        )
        a.recycle()
        initViews()
    }

    override fun consume(event: Any?) {
        // Anything other than a FeedEvent is dropped without touching the views.
        if (!(event is FeedEvent)) return
        AppContext.mainHandler.post {
            recyclerItems.visibility = VISIBLE
            val state = event.state
            if (state != null) {
                // The list shows the state's items: the shimmer while a first page loads, the
                // empty row once a load ended with nothing, the footer spinner while more load.
                subscriptionAdapter?.items = ArrayList(state.items)
                // So loading with 0 items shows only the shimmer, loading with 20 items shows the
                // footer spinner, and a finished load with 0 items shows the empty row.
                shimmerAdapter?.setVisible(state.loading && state.items.isEmpty())
                emptyAdapter?.setVisible(!state.loading && state.items.isEmpty())
                footerAdapter?.setLoading(state.loading && state.items.isNotEmpty())
                // Any state ends a running pull-to-refresh spinner.
                swipeLayout.isRefreshing = false
                loadMoreListener?.isLoading = state.loading
                loadMoreListener?.hasMore = state.hasMore()
            }
            // Effects are applied after the state, and an event without a state can still carry
            // one.
            when (val effect = event.effect) {
                // A source or topic page's header; later pages bring a fresh copy of it.
                is FeedEffect.UpdateHeader -> if (headerAdapter == null) {
                    // The header setter accepts only a SourceState or a TagState. For any other
                    // value headerAdapter stays null, and the next UpdateHeader tries the setter
                    // again.
                    header = effect.header
                } else {
                    headerAdapter?.data = effect.header
                    headerAdapter?.notifyItemChanged(0)
                }
                is FeedEffect.UpdateIndex -> subscriptionAdapter?.notifyItemChanged(effect.index)
                is FeedEffect.ScrollToTop -> recyclerItems.smoothScrollToPosition(0)
                is FeedEffect.Error -> emptyBody = effect.message
                else -> {
                }
            }
            // Runs for every FeedEvent, including those with no state or no effect.
            subscriptionAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only the relay is destroyed. The views, adapters and layout listeners are left as they are.
     */
    fun destroy() {
        events.destroy()
    }

    /**
     * Observers receive the FeedAction values sent through events, such as Clear after a
     * pull-to-refresh.
     */
    override fun subscribe(observer: Observer<FeedAction>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<FeedAction>) {
        events.unsubscribe(observer)
    }

    companion object {
        /**
         * Returned by the headerSize and shimmerResource getters, which keep no value of their
         * own.
         */
        const val DEFAULT_VALUE = 0
    }
}
