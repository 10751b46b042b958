package tabs

import android.view.View
import app.ui.FeedFragment

/**
 * Only icon is required; tab view and fragment are attached afterwards.
 */
data class MainTabItem(
    var icon: Int,
    var iconOff: Int? = null,
    var tab: View? = null,
    var fragment: FeedFragment? = null
) {
    /**
     * The tab page's fragment, under the name the main screen reads.
     */
    val controller: FeedFragment? get() = fragment
}
