package scroll

import ng.catchup.android.modules.feed.views.FeedView

/**
 * Fits the feed's empty-state row to the feed view: the part of the screen below the view
 * (screen height less the view's height) becomes the row's bottom offset.
 */
class EmptyOffsetTask(private val feedView: FeedView, private val height: Int) : Runnable {

    override fun run() {
        // Does nothing until the feed has an empty-state adapter.
        val emptyAdapter = feedView.emptyAdapter ?: return
        // Clamped at zero, so a view taller than the screen gives no offset.
        feedView.emptyAdjust = maxOf(0, emptyAdapter.screenHeight - height)
        if (emptyAdapter.itemCount > 0) {
            emptyAdapter.notifyItemChanged(0)
        }
    }
}
