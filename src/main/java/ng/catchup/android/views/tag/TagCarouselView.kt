/*
 * Scrolls horizontally through a row of TagButtons built from a list of TagState. initialize
 * places layoutGroup, which holds the buttons and carries the start and end padding, inside an
 * outer horizontal LinearLayout. Each configure call empties layoutGroup and adds one new button
 * per tag. A null or empty list hides the whole view.
 */
package ng.catchup.android.views.tag

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.view.GravityCompat
import app.search.FeedAction
import app.follow.TagState
import ng.catchup.android.R
import app.events.IntentRelay

class TagCarouselView : HorizontalScrollView {

  private var events: IntentRelay<FeedAction>? = null
  private var layoutGroup: LinearLayout? = null

  constructor(context: Context) : super(context) {
    initialize()
  }

  fun configure(list: List<TagState>?, events: IntentRelay<FeedAction>?) {
    this.events = events

    // Clearing before hiding keeps buttons from an earlier call from lingering while the view is
    // gone.
    if (list == null || list.isEmpty()) {
      layoutGroup?.removeAllViews()
      visibility = View.GONE
      return
    }

    layoutGroup?.removeAllViews()

    for (tagController in list) {
      val tagButton = TagButton(context)

      // Sets the tag view layout params.
      val tagParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
          LinearLayout.LayoutParams.MATCH_PARENT).apply {
        // At densityDpi 320 the factor is 2, so each button, the last included, gets a 16px right
        // margin.
        val density: Float = Resources.getSystem().displayMetrics.densityDpi / 160f
        rightMargin = (8f * density).toInt()
      }

      layoutGroup?.addView(tagButton, tagParams)
      // Every button shares the same relay, so any tap reaches one consumer.
      tagButton.configure(tagController, events)
    }

    visibility = View.VISIBLE
  }

  fun initialize() {
    setHorizontalScrollBarEnabled(false)
    setVerticalFadingEdgeEnabled(false)

    val rootLayout = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
    }

    addView(rootLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.MATCH_PARENT).apply {
      gravity = GravityCompat.START or Gravity.TOP
    })

    val density: Float = Resources.getSystem().displayMetrics.densityDpi / 160f

    layoutGroup = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
      // 16dp before the first button and 8dp after the last; the last button's own margin adds to
      // this end padding.
      setPadding((16f * density).toInt(), 0, (8f * density).toInt(), 0)
    }

    rootLayout.addView(layoutGroup, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.MATCH_PARENT).apply {
      gravity = GravityCompat.START or Gravity.TOP
    })
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    val array = context.obtainStyledAttributes(attrs, R.styleable.TagCarouselView, 0, 0)
    array.recycle()
    initialize()
  }
}
