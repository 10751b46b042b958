package ng.catchup.android.components.tab

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ng.catchup.android.R

/**
 * A sub-tab's label: TabLayout writes the tab's text into the TextView with id android.R.id.text1;
 * the label takes the primary color while its tab is selected.
 */
class TabItemView(context: Context) : FrameLayout(context) {

    private val textTitle = TextView(context).apply {
        // TabLayout writes the tab's text into the view with this id; under any other id the label
        // stays empty.
        id = android.R.id.text1
        isAllCaps = true
        gravity = Gravity.CENTER
        typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
    }

    init {
        addView(textTitle, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starts unselected; the owner calls setActive(true) for the selected tab.
        setActive(false)
    }

    fun setActive(active: Boolean) {
        val color = if (active) R.color.primary else R.color.iconFade
        textTitle.setTextColor(ContextCompat.getColor(context, color))
    }
}
