/*
 * Lays items out in a horizontal row and makes smoothScrollToPosition glide the target item to the
 * centre of the list instead of to an edge. It does this by starting a custom LinearSmoothScroller
 * that changes the speed and the end position.
 */
package ng.catchup.android.controls

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class SmoothLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = CenterSmoothScroller(recyclerView.context)
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    inner class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        /**
         * At this rate, a 1000 px scroll takes about 750 ms, whatever the screen density.
         */
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // fixed scroll speed in milliseconds per pixel
            return 0.75f
        }

        /**
         * For a box from 0 to 1000 and a view from 100 to 300, this returns 500 - 200 = 300, the
         * shift that centres the view. snapPreference is ignored.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
            // distance that moves the view's center onto the box's center
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }
}
