/*
 * Names the four card actions that the actions row reports in FeedAction.TapOnCardAction when a
 * button is tapped.
 */
package ng.catchup.android.views.feed.actions

enum class FeedActionType
{
    Comment,
    Like,
    Save,
    Share
}
