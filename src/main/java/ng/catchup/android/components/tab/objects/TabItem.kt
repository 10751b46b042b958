/*
 * Pairs a tab's title with the feed fragment it shows, which may be absent.
 */
package ng.catchup.android.components.tab.objects

import fragments.FeedFragment

data class TabItem(
    var title: String,
    var fragment: FeedFragment?
)
