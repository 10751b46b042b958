/*
 * Draws a tab icon in a FrameLayout with a badge laid over it. setActive swaps the icon's tint,
 * and setBadge passes the count on to the badge.
 */
package ng.catchup.android.modules.main.views

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.content.ContextCompat
import ng.catchup.android.R
import ng.catchup.android.components.BasicBadge
import ng.catchup.android.utils.UIUtils

/**
 * A bottom-tab icon: tinted with the primary color while its tab is selected, with a count badge
 * at its top right that hides at zero.
 */
class MainTabIconView(context: Context, icon: Int) : FrameLayout(context) {

    private val imageIcon = ImageView(context)
    private val badge = BasicBadge(context)

    init {
        val size = UIUtils.dpToPxRounded(24)
        imageIcon.setImageResource(icon)
        imageIcon.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(imageIcon, LayoutParams(size, size, Gravity.CENTER))

        // The badge starts centered on the icon. The 18 dp left margin and 14 dp bottom margin
        // move it right and up, over the icon's top right corner.
        val badgeParams = LayoutParams(LayoutParams.WRAP_CONTENT, UIUtils.dpToPxRounded(20), Gravity.CENTER)
        badgeParams.leftMargin = UIUtils.dpToPxRounded(18)
        badgeParams.bottomMargin = UIUtils.dpToPxRounded(14)
        addView(badge, badgeParams)
        badge.setCount(0)

        // A new icon starts in the faded, unselected color until the host marks its tab active.
        setActive(false)
    }

    fun setActive(active: Boolean) {
        val color = if (active) R.color.colorPrimary else R.color.iconFade
        imageIcon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, color))
    }

    fun setBadge(count: Int) {
        badge.setCount(count)
    }
}
