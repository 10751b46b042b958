/*
 * Shows a horizontally scrolling row of SourceCarouselCell tiles. initialize nests a content
 * LinearLayout inside the scroll view, then a padded group that holds the tiles. configure
 * rebuilds the whole row on every call. It clears the group, wraps each new cell in its own
 * FrameLayout, adds it with margins and configures it with the shared relay. A null or empty list
 * clears the row and hides the view. Tiles are never reused between calls.
 */
package ng.catchup.android.views.source

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.content.withStyledAttributes
import androidx.core.view.isVisible
import app.prompt.Styleables
import app.events.IntentRelay
import app.search.FeedAction
import kotlin.math.roundToInt
import app.user.viewmodel.SourceState

class SourceCarouselView : HorizontalScrollView {
    private lateinit var layoutGroup: LinearLayout
    private var events: IntentRelay<FeedAction>? = null

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.withStyledAttributes(attrs, Styleables.SourceCarouselView) {

        }
        initialize()
    }

    fun initialize() {
        // The row scrolls with no visible scroll bar.
        isHorizontalScrollBarEnabled = false
        isVerticalFadingEdgeEnabled = false

        val content = LinearLayout(context)
        content.orientation = LinearLayout.HORIZONTAL
        val paramsContent = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        paramsContent.gravity = Gravity.START or Gravity.TOP
        addView(content, paramsContent)

        val group = LinearLayout(context)
        layoutGroup = group
        run {
            group.orientation = LinearLayout.HORIZONTAL
            // Adds 8 dp of side padding. For example, at 320 dpi the factor is 2, so the padding
            // is 16 px.
            val padding = ((Resources.getSystem().displayMetrics.densityDpi / 160f) * 8).toInt()
            group.setPadding(
                padding,
                0,
                padding,
                0,
            )
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            params.gravity = Gravity.START or Gravity.TOP
            content.addView(group, params)
        }
    }

    fun configure(value: List<SourceState>?, events: IntentRelay<FeedAction>?) {
        this.events = events

        // The relay is stored before this check, so an empty call still replaces it.
        if (value.isNullOrEmpty()) {
            layoutGroup.removeAllViews()
            isVisible = false
        } else {
            // Every call discards the old tiles and inflates new ones, so the cost grows with the
            // list size.
            layoutGroup.removeAllViews()
            value.forEachIndexed { index, article ->
                val frame = FrameLayout(context)
                val view = SourceCarouselCell(context)
                frame.addView(
                    view, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                    )
                )
                layoutGroup.addView(
                    frame,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    ).apply {
                        // Only the first tile gets a start margin. At 320 dpi it is 16 px, which
                        // with the group's 16 px padding puts that tile 32 px from the start edge.
                        // Each tile also gets a 32 px end margin.
                        marginStart =
                            if (index == 0) {
                                ((Resources.getSystem().displayMetrics.densityDpi / 160f) * 8).roundToInt()
                            } else {
                                0
                            }
                        marginEnd = ((Resources.getSystem().displayMetrics.densityDpi / 160f) * 16).roundToInt()
                    }
                )
                // The cell is configured after being added, with the same relay as every other
                // tile.
                view.configure(article, events)
            }
            // The view is shown again when a later call brings a non-empty list.
            isVisible = true
        }
    }
}
