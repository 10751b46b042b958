/*
 * Gives FeedView and SelectionView setter functions, each assigning exactly one property to the
 * value passed in. Null text is passed straight through, and the shimmer resource id is stored as
 * given.
 */
package onboarding.selection

import ng.catchup.android.components.selection.view.SelectionView
import ng.catchup.android.modules.feed.views.FeedView

// The selection screen sets these view properties in setter form.

internal fun FeedView.setShowSubscription(show: Boolean) {
    showSubscription = show
}

internal fun FeedView.setShimmerResource(resource: Int) {
    shimmerResource = resource
}

internal fun FeedView.setEmptyTitle(text: String?) {
    emptyTitle = text
}

internal fun FeedView.setEmptyBody(text: String?) {
    emptyBody = text
}

internal fun SelectionView.setTitle(text: String?) {
    title = text
}
