/*
 * Converts a profile-list response for the feed. On success it reports the response's user to the
 * presenter, then delivers profile items with the cursor. An error or an empty call is forwarded
 * as is.
 */
package app.feed2

import app.profile.ProfileListResult
import model.feed.FeedItem
import model.feed.FeedListResult

class ProfileMapper(
        private val onResult: (FeedFailure?, FeedListResult?) -> Unit,
        private val controller: HomeFeedPresenter
) : (FeedFailure?, ProfileListResult?) -> Unit {
    override fun invoke(error: FeedFailure?, response: ProfileListResult?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
            controller.notifyItemSelected(response.user)
            onResult(null, FeedListResult(
                    response.users?.mapNotNull {
                        // Null entries are skipped; a missing users list reaches the callback as a
                        // null item list.
                        it?.let { FeedItem(id = it.id, type = "profile", profile = it) }
                    },
                    response.cursor
            ))
        } else {
            onResult(null, null)
        }
    }
}
