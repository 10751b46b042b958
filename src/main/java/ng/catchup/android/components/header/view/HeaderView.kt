/*
 * Builds a header bar entirely in code: a horizontal row holding a weighted title and two icon
 * buttons, plus a divider pinned to the bottom edge. Both icons start hidden and appear only when
 * given a positive drawable id. Clicks on a visible icon become LeftClick or RightClick actions on
 * a relay that observers subscribe to and unsubscribe from, and destroy() tears that relay down.
 * The XML constructor reads its attributes first, then calls initialize(), and only then applies
 * them, because the child views do not exist until initialize() runs.
 */
package ng.catchup.android.components.header.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.events.IntentRelay
import app.prompt.Styleables
import app.prompt.Styleables.HeaderView_headerViewLeftIcon
import app.prompt.Styleables.HeaderView_headerViewRightIcon
import app.prompt.Styleables.HeaderView_headerViewTitle
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.DividerView
import ng.catchup.android.components.header.intent.HeaderAction
import ng.catchup.android.utils.UIUtils

class HeaderView : FrameLayout, View.OnClickListener, EventSource<HeaderAction> {
  /**
   * Every lateinit view is assigned only in initialize(), so calling any setter before that throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var dividerView: DividerView
  private lateinit var iconLeft: ImageButton
  private lateinit var iconRight: ImageButton
  private lateinit var layoutMain: LinearLayout
  private lateinit var textTitle: TextView
  private val events = IntentRelay<HeaderAction>()

  constructor(context: Context) : super(context) {
    initialize()
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    // With no default style attribute or style, a missing attribute yields resource id 0 (which
    // leaves that icon hidden) or a null title.
    val typedArray = context.obtainStyledAttributes(attrs, Styleables.HeaderView, 0, 0)
    val left = typedArray.getResourceId(HeaderView_headerViewLeftIcon, 0)
    val right = typedArray.getResourceId(HeaderView_headerViewRightIcon, 0)
    val title = typedArray.getString(HeaderView_headerViewTitle)
    // The values are already copied into locals, so the array can be recycled before the views are
    // built.
    typedArray.recycle()
    initialize()
    setTitle(title)
    setIconLeft(left)
    setIconRight(right)
  }

  fun destroy() {
    events.destroy()
  }

  fun initialize() {
    layoutMain = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
    }
    addView(
      layoutMain,
      LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        gravity = Gravity.CENTER
        // The row is inset 16dp at the start and 6dp at the end, and the title and icons lay out
        // within that width.
        marginStart = UIUtils.dpToPx(16f).toInt()
        marginEnd = UIUtils.dpToPx(6f).toInt()
      }
    )
    // frameHeight (60) is treated as dp here; the header can grow taller but never shrinks below
    // this.
    minimumHeight = UIUtils.dpToPx(frameHeight).toInt()
    dividerView = DividerView(context)
    addView(
      dividerView,
      LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1).apply {
        gravity = Gravity.BOTTOM
      }
    )
    val margin = UIUtils.dpToPx(4f).toInt()
    val size = UIUtils.dpToPx(48f).toInt()
    textTitle =
      TextView(context).apply {
        isAllCaps = true
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        setTextColor(ContextCompat.getColor(context, R.color.title))
      }
    layoutMain.addView(
      textTitle,
      LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
      ).apply {
        // With weight 1, the title gives up whatever width the two fixed 48dp buttons and their
        // 4dp end margins need.
        weight = 1f
        gravity = Gravity.START or Gravity.CENTER_VERTICAL
        marginEnd = UIUtils.dpToPx(8f).toInt()
      }
    )
    val color = ContextCompat.getColor(context, R.color.iconFade)
    iconLeft =
      ImageButton(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        setColorFilter(color)
        // The icon takes no space until setIconLeft receives a positive id.
        visibility = View.GONE
      }
    layoutMain.addView(
      iconLeft,
      LinearLayout.LayoutParams(
        size,
        size
      ).apply {
        gravity = Gravity.CENTER
        marginEnd = margin
      }
    )
    iconRight =
      ImageButton(context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        setColorFilter(color)
        visibility = View.GONE
      }
    layoutMain.addView(
      iconRight,
      LinearLayout.LayoutParams(
        size,
        size
      ).apply {
        gravity = Gravity.CENTER
        marginEnd = margin
      }
    )
    // Both buttons share this listener, and onClick tells them apart by reference.
    iconLeft.setOnClickListener(this)
    iconRight.setOnClickListener(this)
  }

  override fun onClick(view: View) {
    when {
      // A click counts only while the button is visible.
      view == iconLeft && iconLeft.visibility == View.VISIBLE -> {
        events.produce(HeaderAction.LeftClick)
      }
      view == iconRight && iconRight.visibility == View.VISIBLE -> {
        events.produce(HeaderAction.RightClick)
      }
    }
  }

  override fun subscribe(observer: Observer<HeaderAction>) {
    events.subscribe(observer)
  }

  override fun unsubscribe(observer: Observer<HeaderAction>) {
    events.unsubscribe(observer)
  }

  /**
   * An id of 0 or below changes nothing, so an icon that is already shown stays visible with its
   * old image.
   */
  fun setIconLeft(resId: Int) {
    if (resId > 0) {
      iconLeft.apply {
        visibility = View.VISIBLE
        setImageResource(resId)
      }
    }
  }

  /**
   * This replaces the iconFade tint set in initialize() for this button only.
   */
  fun setIconLeftColor(color: Int) {
    iconLeft.setColorFilter(color)
  }

  fun setIconRightColor(color: Int) {
    iconRight.setColorFilter(color)
  }

  fun setTitleColor(color: Int) {
    textTitle.setTextColor(color)
  }

  fun setDivider(isVisible: Boolean) {
    dividerView.visibility = if (isVisible) View.VISIBLE else View.GONE
  }

  fun setIconRight(resId: Int) {
    if (resId > 0) {
      iconRight.apply {
        visibility = View.VISIBLE
        setImageResource(resId)
      }
    }
  }

  fun setTitle(title: String?) {
    textTitle.text = title
  }

  /**
   * A resource id of 0 or below clears the title rather than looking up a string.
   */
  fun setTitle(title: Int) {
    if (title > 0) {
      textTitle.text = context.getString(title)
    } else {
      textTitle.text = null
    }
  }

  companion object {
    const val frameHeight = 60f
  }
}
