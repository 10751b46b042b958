package sourceprofile

import app.events.IntentRelay
import app.search.FeedAction
import ng.catchup.android.modules.feed.views.FeedView

/**
 * A source's profile page as its unfollow action sees it: the feed the source is shown in and the
 * relay its page actions go out on.
 */
interface SourceProfileView {
    /**
     * Implementations must supply both members; neither may be null.
     */
    val feedView: FeedView
    val events: IntentRelay<FeedAction>
}
