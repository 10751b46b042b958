package app.subscriptions

import app.search.FeedAction
import ng.catchup.android.components.header.intent.HeaderAction

/*
 * The subscriptions screen's event handlers, run on the main handler.
 */

/**
 * The header's icons open the listing of the current tab (sources or topics): the list icon
 * browses every item (action 3), the edit icon picks the subscribed ones (action 2).
 */
fun Any?.headerClickTask(presenter: SubscriptionsPresenter): Runnable = Runnable {
    // Any other event does nothing.
    when (this) {
        HeaderAction.LeftClick -> presenter.startAction(3)
        HeaderAction.RightClick -> presenter.startAction(2)
    }
}

/**
 * A tap on a row of a subscriptions tab opens that source's or topic's page.
 */
internal fun Any?.rowTapTask(presenter: FeedPresenter): Runnable = Runnable {
    // Events other than the two card taps are ignored. A null source or tag opens nothing.
    when (this) {
        is FeedAction.TapOnCardSource -> source?.openSourcePage(presenter.requireActivity())
        is FeedAction.TapOnCardTag -> tag?.openTopicPage(presenter.requireActivity())
    }
}
