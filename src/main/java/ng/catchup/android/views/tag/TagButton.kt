/*
 * Draws a single-line tag chip with a one-pixel border and a pressed ripple, and on click sends
 * FeedAction.TapOnCardTag with its TagState to the relay. A layout-change listener rounds the
 * background into a pill once the height is known. The text comes from the title attribute, from
 * setTitle, or from the tag's title through configure.
 */
package ng.catchup.android.views.tag

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.search.FeedAction
import app.follow.TagState
import ng.catchup.android.R
import ng.catchup.android.R.styleable.TagButton_feedTagText
import app.events.IntentRelay

class TagButton : FrameLayout,
    View.OnLayoutChangeListener {

  private var drawableContent: GradientDrawable? = null
  private var events: IntentRelay<FeedAction>? = null
  private var tag: TagState? = null
  /**
   * Assigned inside initialize; setTitle and configure rely on it already being set.
   */
  private lateinit var textTitle: TextView
  private var title: String? = null

  constructor(context: Context) : super(context) {
    initialize()
  }

  private fun initialize() {
    val tagBackground = ContextCompat.getColor(context, R.color.tagBackground)
    val tagBorder = ContextCompat.getColor(context, R.color.tagBorder)
    val tagSelected = ContextCompat.getColor(context, R.color.tagSelected)

    drawableContent = GradientDrawable().apply {
      setColor(tagBackground)
      // The stroke width is one pixel, not density-scaled. The ColorStateList set next replaces
      // the solid colour above with the same tagBackground for activated and enabled states.
      setStroke(1, tagBorder)
      setColor(ColorStateList(
          arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf(android.R.attr.state_enabled)),
          intArrayOf(tagBackground, tagBackground)))
    }

    // The ripple uses tagSelected for pressed, focused and activated states; with a null mask it
    // is clipped to drawableContent.
    this@TagButton.background = RippleDrawable(
        ColorStateList(arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_activated)
        ), intArrayOf(tagSelected, tagSelected, tagSelected)),
        drawableContent,
        null)

    // 14dp converted with the system density: at densityDpi 480 the factor is 3, giving 42px on
    // each side.
    val padding = (14f * (Resources.getSystem().displayMetrics.densityDpi / 160f)).toInt()

    TextView(context).apply {
      typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
      gravity = Gravity.CENTER
      maxLines = 1
      setTextColor(ContextCompat.getColor(context, R.color.title))
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
      setPadding(padding, 0, padding, 0)

      textTitle = this

      this@TagButton.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER
      })
    }

    this@TagButton.apply {
      isClickable = true
      isFocusable = true
      setOnClickListener {
        events?.produce(FeedAction.TapOnCardTag(tag))
      }

      addOnLayoutChangeListener(this@TagButton)
    }

    // Shows the title that the two-argument constructor reads from attributes before calling
    // initialize; from the one-argument constructor it is null.
    setTitle(title)
  }

  fun configure(tag: TagState?, events: IntentRelay<FeedAction>?) {
    this.tag = tag
    this.events = events
    // Sets the text from the tag without touching the title field.
    textTitle.text = tag?.data?.title
  }

  override fun onLayoutChange(
      v: View?,
      left: Int,
      top: Int,
      right: Int,
      bottom: Int,
      oldLeft: Int,
      oldTop: Int,
      oldRight: Int,
      oldBottom: Int) {
    drawableContent?.let {
      // Half the measured height turns both ends into semicircles: a 96px-tall button gets a 48px
      // radius.
      it.cornerRadius = measuredHeight / 2f
      invalidate()
    }
  }

  fun setTitle(title: String?) {
    this.title = title
    textTitle.text = title
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    val array = context.obtainStyledAttributes(attrs, R.styleable.TagButton, 0, 0)
    title = array.getString(TagButton_feedTagText)
    array.recycle()
    initialize()
  }
}
