package app.pelverix

import app.events.IntentRelay
import app.search.FeedAction

/**
 * Runs when the overflow menu is dismissed without a choice: tells the feed.
 */
class DismissClick(private val relay: IntentRelay<FeedAction>) : Runnable {
    override fun run() {
        // The same Dismiss the other menu rows send after their action.
        relay.produce(FeedAction.Dismiss)
    }
}
