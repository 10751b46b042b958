/*
 * Turns a sources response into feed items of type source, keyed by each source's id, and forwards
 * them with the cursor. A failure passes through alone, and a call with neither value yields two
 * nulls.
 */
package app.feed2

import app.sources.model.SourcesResponse
import model.feed.FeedItem
import model.feed.FeedListResult

class SourcesListHandler(private val onResult: (FeedFailure?, FeedListResult?) -> Unit) :
        (FeedFailure?, SourcesResponse?) -> Unit {
    override fun invoke(error: FeedFailure?, response: SourcesResponse?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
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
