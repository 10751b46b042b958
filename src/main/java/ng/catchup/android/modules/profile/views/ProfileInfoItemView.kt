/*
 * Lays out a fixed-size icon and a one-line label side by side, and set replaces both.
 */
package ng.catchup.android.modules.profile.views

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

/**
 * One row of the profile info block: an icon and a line of text.
 */
class ProfileInfoItemView(context: Context) : LinearLayout(context) {

    val iconView = ImageView(context)
    val textView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // This is 16 dp in pixels. The icon is 16 dp square, with an 8 dp gap before the text.
        val size = UIUtils.dpToPxRounded(16)
        addView(iconView, LayoutParams(size, size).apply { marginEnd = size / 2 })
        textView.setTextColor(ContextCompat.getColor(context, R.color.body))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // Exactly one line, so a long location or link keeps the row's height fixed.
        textView.setLines(1)
        textView.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * A null text leaves the label empty. The row's visibility is left to the caller.
     */
    fun set(icon: Int, text: String?) {
        iconView.setImageResource(icon)
        textView.text = text
    }
}
