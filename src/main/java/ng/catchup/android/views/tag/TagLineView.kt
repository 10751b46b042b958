/*
 * Shows a tag as a full-width tappable row: title on top, post count below, and a small chevron
 * fixed at the end, over a ripple background. initialize builds every view in code, stacking the
 * two texts in a vertical LinearLayout and laying the chevron over it inside the FrameLayout.
 * configure fills the texts from a TagState and stores the tag and relay, which the click handler
 * uses to send FeedAction.TapOnCardTag.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.GravityCompat
import app.search.FeedAction
import app.follow.TagState
import ng.catchup.android.R
import ng.catchup.android.R.styleable.TagLineView_lineTagText
import app.events.IntentRelay

class TagLineView : FrameLayout {

  private var drawableContent: GradientDrawable? = null
  private var events: IntentRelay<FeedAction>? = null
  private var imageArrow: ImageView? = null
  /**
   * The lateinit fields are assigned in initialize, which both constructors call before any other
   * method can reach them.
   */
  private lateinit var layoutMain: LinearLayout
  private var tag: TagState? = null
  private lateinit var textInfo: TextView
  private lateinit var textTitle: TextView
  private var title: String? = null

  constructor(context: Context) : super(context) {
    initialize()
  }

  private fun initialize() {
    val tagBackground = ContextCompat.getColor(context, R.color.gray0)
    val tagSelected = ContextCompat.getColor(context, R.color.tagSelected)

    // Unlike TagButton, no stroke or corner radius is set, so the row stays a plain rectangle; the
    // ColorStateList replaces the solid colour with the same gray0 for activated and enabled
    // states.
    drawableContent = GradientDrawable().apply {
      setColor(tagBackground)
      setColor(ColorStateList(
          arrayOf(intArrayOf(android.R.attr.state_activated), intArrayOf(android.R.attr.state_enabled)),
          intArrayOf(tagBackground, tagBackground)))
    }

    this@TagLineView.background = RippleDrawable(
        ColorStateList(arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_activated)
        ), intArrayOf(tagSelected, tagSelected, tagSelected)),
        drawableContent,
        null)

    // At densityDpi 480 this is 3.0, so 16dp becomes 48px and 8dp becomes 24px.
    val density = Resources.getSystem().displayMetrics.densityDpi / 160f

    this.layoutMain = LinearLayout(context).apply {
      orientation = LinearLayout.VERTICAL
      val px16 = (16f * density).toInt()
      val px08 = (8f * density).toInt()
      // 16dp left and right and 8dp top and bottom around the two texts.
      setPadding(px16, px08, px16, px08)
      this@TagLineView.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT).apply {
        gravity = GravityCompat.START or Gravity.TOP
      })
    }

    textTitle = TextView(context).apply {
      typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
      gravity = GravityCompat.START or Gravity.CENTER_VERTICAL
      maxLines = 1
      setTextColor(ContextCompat.getColor(context, R.color.title))
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
      layoutMain.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER
      })
    }

    textInfo = TextView(context).apply {
      typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
      gravity = GravityCompat.START or Gravity.CENTER_VERTICAL
      maxLines = 1
      setTextColor(ContextCompat.getColor(context, R.color.body))
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
      layoutMain.addView(this, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.CENTER
      })
    }

    imageArrow = ImageView(context).apply {
      scaleType = ImageView.ScaleType.CENTER
      setImageResource(R.drawable.ic_chevron_right_24)
      val iconFade = ContextCompat.getColor(context, R.color.iconFade)
      setColorFilter(iconFade)
      // A 10dp square chevron, 16dp from the end and centred vertically; as a FrameLayout child it
      // is drawn over layoutMain, not beside it.
      this@TagLineView.addView(this, FrameLayout.LayoutParams((10f * density).toInt(),
          (10f * density).toInt()).apply {
        gravity = GravityCompat.END or Gravity.CENTER_VERTICAL
        marginEnd = (16f * density).toInt()
      })
    }

    this@TagLineView.apply {
      isClickable = true
      isFocusable = true
      // events and tag are read at click time, so a click before configure sends nothing.
      setOnClickListener {
        events?.produce(FeedAction.TapOnCardTag(tag))
      }
    }
  }

  fun configure(tag: TagState?, events: IntentRelay<FeedAction>?) {
    this.tag = tag
    this.events = events
    textTitle.text = tag?.data?.title

    // A missing tag or missing data counts as 0 posts.
    val itemCount = tag?.data?.itemCount ?: 0

    // Exactly 1 uses the singular string; any other count, 0 included, fills format_posts, so 5
    // gives that format with 5 inserted.
    textInfo.text = when (itemCount) {
      1 -> context.getString(R.string.single_post)
      else -> String.format(context.getString(R.string.format_posts), itemCount)
    }
  }

  fun setTitle(title: String?) {
    this.title = title
    // Writes both the stored title and the visible title text; a later configure overwrites the
    // text.
    textTitle.text = title
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    val array = context.obtainStyledAttributes(attrs, R.styleable.TagLineView, 0, 0)
    // The title attribute is stored before initialize runs.
    title = array.getString(TagLineView_lineTagText)
    array.recycle()
    initialize()
  }
}
