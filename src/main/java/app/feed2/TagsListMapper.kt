/*
 * Forwards a failure unchanged. Otherwise it converts the tags to tag items, keyed by tagId, and
 * sends them on with the cursor.
 */
package app.feed2

import app.tags.model.TagListResult
import model.feed.FeedItem
import model.feed.FeedListResult

class TagsListMapper(private val onResult: (FeedFailure?, FeedListResult?) -> Unit) :
        (FeedFailure?, TagListResult?) -> Unit {
    override fun invoke(error: FeedFailure?, response: TagListResult?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
            // Null entries vanish through mapNotNull, and a null tags list stays null.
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
