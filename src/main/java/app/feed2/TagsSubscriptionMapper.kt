/*
 * Maps a tag-list response for the feed, first emitting the response's subscribed tags to the
 * presenter as nodes and then delivering the tag list itself as items keyed by tagId.
 */
package app.feed2

import app.feed3.FeedItemHolder
import app.feed3.FeedItemNode
import app.tags.model.TagListResult
import model.feed.FeedItem
import model.feed.FeedListResult

class TagsSubscriptionMapper(
        private val onResult: (FeedFailure?, FeedListResult?) -> Unit,
        private val controller: HomeFeedPresenter) :
        (FeedFailure?, TagListResult?) -> Unit {
    override fun invoke(error: FeedFailure?, response: TagListResult?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
            // The Subscriptions effect is sent only when at least one non-null subscription
            // remains, and before onResult runs, so the presenter sees the subscriptions ahead of
            // the list.
            response.subscriptions?.mapNotNull {
                it?.let {
                    FeedItemNode(FeedItemHolder(FeedItem(id = it.tagId, type = "tag", tag = it)))
                }
            }.takeIf { !it.isNullOrEmpty() }?.also {
                controller.emit(FeedEffect.Subscriptions(it))
            }
            onResult(null, FeedListResult(response.tags?.mapNotNull {
                it?.let {
                    FeedItem(id = it.tagId, type = "tag", tag = it)
                }
            }, response.cursor))
        } else {
            onResult(null, null)
        }
    }
}
