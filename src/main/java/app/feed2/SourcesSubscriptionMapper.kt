/*
 * Maps a sources response for the feed and also publishes the response's subscriptions to the
 * presenter as a separate effect. Articles become the delivered item list, subscriptions become
 * tree nodes, and failures pass through untouched.
 */
package app.feed2

import app.feed3.FeedItemHolder
import app.feed3.FeedItemNode
import app.sources.model.SourcesResponse
import model.feed.FeedItem
import model.feed.FeedListResult

class SourcesSubscriptionMapper(
        private val onResult: (FeedFailure?, FeedListResult?) -> Unit,
        private val controller: HomeFeedPresenter) :
        (FeedFailure?, SourcesResponse?) -> Unit {
    override fun invoke(error: FeedFailure?, response: SourcesResponse?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
            // Subscriptions are wrapped as nodes and emitted only when at least one non-null entry
            // remains. The emit happens before the article list is delivered, so an empty or
            // all-null list emits nothing.
            response.subscriptions?.mapNotNull {
                it?.let {
                    FeedItemNode(FeedItemHolder(FeedItem(id = it.id, type = "source", source = it)))
                }
            }.takeIf { !it.isNullOrEmpty() }?.also {
                controller.emit(FeedEffect.Subscriptions(it))
            }
            onResult(null, FeedListResult(response.articles?.mapNotNull {
                it?.let {
                    FeedItem(id = it.id, type = "source", source = it)
                }
            }, response.cursor))
        } else {
            onResult(null, null)
        }
    }
}
