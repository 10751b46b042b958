/*
 * Adapts a profile-list callback into the feed-list callback, turning each non-null user into a
 * profile item keyed by its id and keeping the cursor; failures pass through alone.
 */
package app.feed2

import app.profile.ProfileListResult
import model.feed.FeedItem
import model.feed.FeedListResult

class ProfileListMapper(
        private val onResult: (FeedFailure?, FeedListResult?) -> Unit,
        private val controller: HomeFeedPresenter
) : (FeedFailure?, ProfileListResult?) -> Unit {
    override fun invoke(error: FeedFailure?, response: ProfileListResult?) {
        if (error != null) {
            onResult(error, null)
        } else if (response != null) {
            // The response's user is handed to the presenter before the list is delivered, so the
            // presenter has it first.
            controller.notifyItemSelected(response.user)
            onResult(null, FeedListResult(
                    response.users?.mapNotNull {
                        it?.let { FeedItem(id = it.id, type = "profile", profile = it) }
                    },
                    response.cursor
            ))
        } else {
            onResult(null, null)
        }
    }
}
