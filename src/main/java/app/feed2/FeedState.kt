package app.feed2

import app.api.model.Pagination
import app.user.viewmodel.SourceState
import app.follow.TagState
import app.feed3.FeedItemNode

/**
 * The data state of our page, acts as the arguments for querying the backend service and render the feed.
 *
 * Stores the result from querying the backend service, excluding formatting for rendering feed.
 */
data class FeedState(
		val state: Int = 1,

		var aborted: Boolean = false,
		var loading: Boolean = false,
		var loaded: Boolean = false,

		val phrase: String? = null,

		// #tag lookup.
		val subscription: Int = 0,
		var tag: TagState? = null,

		var source: SourceState? = null,

		val feed: Int = 0,
		val username: String? = null,
		val filter: Int = 1,

		// Context.
		val inDiscover: Boolean = false,
		val inSearch: Boolean = false,

		// Feed.
		var items: List<FeedItemNode> = emptyList(),
		var cursor: Pagination? = null,
) {

	/**
	 * Determines if feed has more pages to load.
	 */
	fun hasMore() = cursor?.getMore() ?: false

	/**
	 * Returns the reference to next page item, as backend cursor.
	 */
	fun cursorToken() = cursor?.getNext()

	/**
	 * Checks if items in the on-demand list is empty.
	 */
	val isEmpty: Boolean
		get() = items.isEmpty()

}
