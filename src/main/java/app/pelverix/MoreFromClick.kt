package app.pelverix

import android.app.Activity
import app.events.IntentRelay
import app.search.FeedAction
import app.user.viewmodel.SourceState

/**
 * The overflow menu's "More from <source>" row: opens the source's page.
 */
class MoreFromClick(
    private val relay: IntentRelay<FeedAction>,
    private val source: SourceState?,
    private val activity: Activity
) : Runnable {
    override fun run() {
        // A null source opens nothing, but the menu is still dismissed.
        source?.openSourcePage(activity)
        relay.produce(FeedAction.Dismiss)
    }
}
