package paging

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports every scroll of a list, and asks for the next page when the list is scrolled down to
 * within threshold pixels of its end while hasMore is true and isLoading is false (the owner of
 * the list sets both).
 */
class LoadMoreScrollListener(
    private val layoutManager: LinearLayoutManager?,
    private val threshold: Int,
    private val callback: Callback
) : RecyclerView.OnScrollListener() {

    interface Callback {
        fun onScroll(offset: Float, dx: Int, dy: Int)
        fun onLoadMore()
    }

    var isLoading = false
    var hasMore = true

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // onScroll gets every scroll, up or down, before the load checks run.
        callback.onScroll(recyclerView.computeVerticalScrollOffset().toFloat(), dx, dy)
        // Skips when scrolling up, while a load runs, when there are no more pages, or with no
        // layout manager. The owner must set isLoading at the start of each load, or every further
        // scroll asks again.
        if (dy <= 0 || isLoading || !hasMore || layoutManager == null) {
            return
        }
        // Example: range 5000, offset 3900 and extent 1000 leave 100px; with a threshold of 200
        // the next page loads.
        val remaining = recyclerView.computeVerticalScrollRange() -
                recyclerView.computeVerticalScrollOffset() -
                recyclerView.computeVerticalScrollExtent()
        if (remaining < threshold) {
            callback.onLoadMore()
        }
    }
}
