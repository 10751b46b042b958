/*
 * Count badge: a centred TextView shows the count over a GradientDrawable whose corner radius
 * becomes half the height on every layout change. The badge hides itself whenever the count is
 * zero or negative. Colour setters take color resource ids and resolve them through the context,
 * and the font size is in sp.
 */
package ng.catchup.android.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat


import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

import app.prompt.Styleables
import app.prompt.Styleables.BasicBadge_badgeCount

class BasicBadge : FrameLayout, View.OnLayoutChangeListener {
  private lateinit var textCount: TextView
  private lateinit var drawable: GradientDrawable

  private var count: Int = 0
  /**
   * Holds color resource ids, which are resolved with ContextCompat.getColor when applied.
   */
  private var bgColor: Int = R.color.foreground
  private var textColor: Int = R.color.foreground
  private var fontSize: Float = 12.0f

  constructor(context: Context) : super(context) {
    initialize()
  }

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    val ta = context.obtainStyledAttributes(attrs, Styleables.BasicBadge, 0, 0)
    // setCount runs before initialize creates the text view, so here it only stores the value;
    // initialize then calls updateCount to show it.
    setCount(ta.getInt(BasicBadge_badgeCount, 0))
    ta.recycle()
    initialize()
  }

  private fun initialize() {
    drawable = GradientDrawable()
    drawable.setColor(ContextCompat.getColor(context, bgColor))
    // Equal minimum width and height keep a one-digit badge round, while longer counts widen it
    // into a pill with side padding.
    val size = UIUtils.dpToPxRounded(20)
    val padding = UIUtils.dpToPxRounded(2)
    val textView = TextView(context)
    textView.setTextColor(ContextCompat.getColor(textView.context, R.color.title))
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize)
    textView.typeface = ResourcesCompat.getFont(textView.context, R.font.avenir_medium)
    textView.gravity = Gravity.CENTER
    textView.setPadding(padding,0,padding,0)

    val textParams = LayoutParams(
      LayoutParams.MATCH_PARENT,
      LayoutParams.MATCH_PARENT,
    )
    textParams.gravity = Gravity.CENTER

    textView.minimumWidth = size
    textView.minimumHeight = size

    addView(textView, textParams)
    textCount = textView

    clipToOutline = true

    addOnLayoutChangeListener(this)
    updateCount()
  }

  override fun onLayoutChange(
    v: View,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int,
    oldLeft: Int,
    oldTop: Int,
    oldRight: Int,
    oldBottom: Int
  ) {
    // Half the height rounds the ends fully; e.g. a badge 20 px tall and 34 px wide gets a radius
    // of 10.
    drawable.cornerRadius = measuredHeight / 2.0f
    background = drawable
  }

  private fun updateCount() {
    textCount.text = count.toString()
    // Counts of zero or below hide the badge with GONE, so it also takes no layout space.
    if(count > 0) {
      visibility = VISIBLE
    }else {
      visibility = GONE
    }
  }

  fun getCount(): Int {
    return count
  }

  fun setCount(count: Int) {
    this.count = count
    if(::textCount.isInitialized) {
      updateCount()
    }
  }

  fun getFontSize(): Float {
    return fontSize
  }

  fun setFontSize(fontSize: Float) {
    textCount.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize)
    this.fontSize = fontSize
  }

  fun getBgColor(): Int {
    return bgColor
  }

  fun setBgColor(bgColor: Int) {
    // The new colour is set as the background at once rather than waiting for the next layout
    // change.
    drawable.setColor(ContextCompat.getColor(context,bgColor))
    background = drawable
    this.bgColor = bgColor
  }

  fun getTextColor(): Int {
    return textColor
  }

  fun setTextColor(textColor: Int) {
    textCount.setTextColor(ContextCompat.getColor(context,textColor))
    this.textColor = textColor
  }
}
