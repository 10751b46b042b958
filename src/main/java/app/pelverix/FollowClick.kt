package app.pelverix

import android.view.View
import app.events.IntentRelay
import app.search.FeedAction
import app.user.viewmodel.SourceState

/**
 * The overflow menu's follow row: unfollows the story's source when it is followed, else follows
 * it, then closes the menu's flow on the feed.
 */
class FollowClick(
    private val isFollowed: Boolean,
    private val source: SourceState?,
    private val view: View?,
    private val relay: IntentRelay<FeedAction>
) : Runnable {
    override fun run() {
        // With no view, nothing happens: neither the follow change nor Dismiss.
        val v = view ?: return
        // A null source skips the follow change, but Dismiss is still sent.
        if (isFollowed) source?.unfollow(v) else source?.follow(v)
        relay.produce(FeedAction.Dismiss)
    }
}
