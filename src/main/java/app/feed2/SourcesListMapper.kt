/*
 * Forwards failures unchanged; otherwise it maps the response articles to source items and keeps
 * the cursor.
 */
package app.feed2

import app.sources.model.SourcesResponse
import model.feed.FeedItem
import model.feed.FeedListResult

class SourcesListMapper(private val onResult: (FeedFailure?, FeedListResult?) ->
Unit) : (FeedFailure?, SourcesResponse?) -> Unit {
    override fun invoke(error: FeedFailure?, response: SourcesResponse?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
            // Null entries are dropped, and a missing articles list reaches the callback as a null
            // item list.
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
