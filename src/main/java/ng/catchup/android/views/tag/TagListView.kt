/*
 * Shows a vertical stack of tag rows inside a frame and rebuilds it from a list of TagState values
 * on each configure call. initialize creates the inner LinearLayout, so it must run in every
 * constructor before configure touches layoutGroup. Each row is a TagLineView that receives its
 * tag and the event relay, and a null or empty list hides the view.
 */
package ng.catchup.android.views.tag

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.events.IntentRelay
import app.follow.TagState
import app.search.FeedAction
import app.prompt.Styleables

class TagListView : FrameLayout {
    private var events              : IntentRelay<FeedAction>? = null
    /**
     * Set in initialize; because it is lateinit, reading it before then throws.
     */
    private lateinit var layoutGroup: LinearLayout

    constructor (context: Context) : super (context) {
        initialize ()
    }

    constructor (context: Context, attrs: AttributeSet) : super (context, attrs) {
        val a = context.obtainStyledAttributes (attrs, Styleables.TagListView, 0, 0)
        a.recycle ()
        initialize ()
    }

    fun configure (tags: List<TagState>?, events: IntentRelay<FeedAction>?) {
        this.events = events
        // A null or an empty list both clear the old rows and hide the view with GONE, so it takes
        // up no space.
        if (tags == null || tags.isEmpty ()) {
            layoutGroup.removeAllViews ()
            visibility = GONE
        }
        else {
            // Clearing first keeps repeated configure calls from stacking duplicate rows.
            layoutGroup.removeAllViews ()
            for (tag in tags) {
                val view      = TagLineView (context)
                val itemLayout = LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.WRAP_CONTENT)
                layoutGroup.addView (view, itemLayout)
                // Each row is configured after it has been attached to the stack.
                view.configure (tag, events)
            }

            visibility = VISIBLE
        }
    }

    fun initialize () {
        isHorizontalScrollBarEnabled = false
        isVerticalFadingEdgeEnabled  = false

        val layout = LinearLayout (context)
        layout.orientation = LinearLayout.VERTICAL
        layoutGroup        = layout

        val params = LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Pins the stack to the top start corner when the frame is taller than its rows.
        params.gravity = Gravity.START or Gravity.TOP
        addView (layout, params)
    }
}
