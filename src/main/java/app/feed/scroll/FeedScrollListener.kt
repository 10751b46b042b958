package app.feed.scroll

import app.search.FeedAction
import ng.catchup.android.modules.feed.views.FeedView
import paging.LoadMoreScrollListener

/**
 * Turns the scrolling of a FeedView's list into its FeedActions: ScrollChange for every scroll
 * (offset in pixels from the top) and Open for the next page.
 */
class FeedScrollListener(private val feedView: FeedView) : LoadMoreScrollListener.Callback {

    override fun onScroll(offset: Float, dx: Int, dy: Int) {
        feedView.events.produce(FeedAction.ScrollChange(offset, dx, dy))
    }

    /**
     * Each call emits one more Open. Calls are not merged here, so every trigger is forwarded.
     */
    override fun onLoadMore() {
        feedView.events.produce(FeedAction.Open)
    }
}
