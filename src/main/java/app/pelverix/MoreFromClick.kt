package app.pelverix

import android.app.Activity
import app.events.IntentRelay
import app.search.FeedAction
import app.user.viewmodel.UserFollowViewModel

/**
 * The overflow menu's "More from <source>" row: opens the source's page.
 */
class MoreFromClick(
    private val relay: IntentRelay<FeedAction>,
    private val source: UserFollowViewModel?,
    private val activity: Activity
) : Runnable {
    override fun run() {
        source?.openSourcePage(activity)
        relay.produce(FeedAction.Dismiss)
    }
}
