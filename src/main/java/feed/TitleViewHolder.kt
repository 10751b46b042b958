/*
 * Creates a single-line title TextView in code and appends it to the row's LinearLayout during
 * init, exposing it as titleView. Styling is fixed here: avenir_heavy font, the info color, 16sp
 * text, start-aligned and vertically centred.
 */
package feed

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import ng.catchup.android.R
import kotlin.math.roundToInt

class TitleViewHolder(layout: LinearLayout): RecyclerView.ViewHolder(layout) {
  companion object {

  }

  var titleView: TextView

  init {
    // 16dp horizontal margin
    val margin = (Resources.getSystem().displayMetrics.densityDpi / 160f * 16).roundToInt()

    val ctx: Context? = layout.context
    val view = TextView(ctx)
    view.typeface = ResourcesCompat.getFont(view.context, R.font.avenir_heavy)
    view.gravity = Gravity.START or Gravity.CENTER_VERTICAL

    view.maxLines = 1
    view.setTextColor(ContextCompat.getColor(view.context, R.color.info))
    // SP units make the title follow the user's font scale.
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

    val layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
    )
    layoutParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
    layoutParams.marginStart = margin
    layoutParams.marginEnd = margin
    // The top margin is half the side margin; at 320 dpi the sides are 320 / 160 * 16 = 32 px, the
    // top is 16 px and the bottom is 0.
    layoutParams.topMargin = margin / 2
    layoutParams.bottomMargin = 0

    layout.addView(view, layoutParams)

    titleView = view
  }
}
