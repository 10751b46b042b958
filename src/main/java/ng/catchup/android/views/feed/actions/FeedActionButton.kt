/*
 * A single action control for a feed card: an icon that can be tinted as active and an optional
 * count text. The attribute constructor reads the icon and starting count before initialize.
 * initialize inflates the layout, finds both child views, and then applies those values through
 * setCount and setImageResource. The child views only exist after that, so the setters do nothing
 * to the display before initialize runs.
 */
package ng.catchup.android.views.feed.actions

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.util.AppSetup

import app.prompt.Styleables
import app.prompt.Styleables.FeedActionButton_feedActionCount
import app.prompt.Styleables.FeedActionButton_feedActionIcon

import ng.catchup.android.R

class FeedActionButton : FrameLayout
{
    constructor(context: Context) : super(context)
    {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        val ta = context.obtainStyledAttributes(attrs, Styleables.FeedActionButton, 0, 0)
        // A missing icon attribute yields 0 and a missing count yields 0. Both leave the layout's
        // defaults in place, with no icon change and the count hidden.
        iconResource = ta.getResourceId(FeedActionButton_feedActionIcon, 0)
        totalCount = ta.getInt(FeedActionButton_feedActionCount, 0)
        ta.recycle()
        initialize()
    }

    private fun initialize()
    {
        val layoutMain = LayoutInflater.from(context)
            .inflate(R.layout.component_feed_action, this, false)
        addView(layoutMain, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER
            // Both side margins are 16dp in system-density pixels. For example, densityDpi 320
            // gives 32px each side.
            leftMargin = (Resources.getSystem().displayMetrics.densityDpi / 160.0f * 16.0f).toInt()
            rightMargin = (Resources.getSystem().displayMetrics.densityDpi / 160.0f * 16.0f).toInt()
        })

        imageIcon = layoutMain.findViewById(R.id.imageFeedActionIcon)
        textCount = layoutMain.findViewById(R.id.textFeedActionText)
        // With the one-argument constructor both values are still 0 at this point, so the count is
        // hidden and the icon is not set.
        setCount(totalCount)
        setImageResource(iconResource)
    }

    private fun setImageResource(resource: Int)
    {
        iconResource = resource
        // Only positive ids are applied. Zero keeps whatever image the inflated layout already
        // holds.
        if(iconResource > 0) imageIcon?.setImageResource(iconResource)
    }

    fun setActive(active: Boolean)
    {
        // Tints the icon with the primary colour when active and the faded icon colour otherwise.
        imageIcon?.setColorFilter(ContextCompat.getColor(context,
            when(active) { true -> R.color.primary else -> R.color.iconFade }))
    }

    fun setCount(count: Int)
    {
        totalCount = count
        textCount?.text = AppSetup.formatCount(totalCount)
        // A count of zero or less hides the text entirely, though AppSetup.formatCount still
        // formatted it.
        textCount?.visibility = if(totalCount > 0) View.VISIBLE
            else View.GONE
    }

    // These initializers run before the constructor body, so the attribute values read there
    // survive.
    private var iconResource: Int = 0
    private var totalCount: Int = 0
    private var imageIcon: ImageView? = null
    private var textCount: TextView? = null
}
