/*
 * Wraps a vertical linear layout manager whose scrolling a flag can switch off, while the layout
 * itself keeps working.
 */
package ng.catchup.android.controls

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NoScrollLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    /**
     * When false, both directions report no scrolling, so the RecyclerView ignores drags and fling
     * gestures.
     */
    var scrollEnabled = true
    override fun canScrollVertically(): Boolean {
        return super.canScrollVertically() && scrollEnabled
    }

    override fun canScrollHorizontally(): Boolean {
        return super.canScrollHorizontally() && scrollEnabled
    }
}
