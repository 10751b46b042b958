/*
 * Builds a horizontal row of two count labels and a button from a ProfileViewModel. The init block
 * lays out the views once and wires each click to a nullable callback. The three setters fill
 * those callbacks, and setConfiguration rewrites the texts, so a caller sets the listeners once
 * and calls setConfiguration for each new model.
 */
package ng.catchup.android.components.stats

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ng.catchup.android.R
import ng.catchup.android.modules.profile.views.ProfileViewModel
import ng.catchup.android.utils.UIUtils

/**
 * The profile's counts row: followings, followers, and an action button (edit profile on your own
 * profile, follow or unfollow on another's). Each part reports its clicks to its listener.
 */
class StatsView(context: Context) : LinearLayout(context) {

    private val followingsText = TextView(context)
    private val followersText = TextView(context)
    private val actionButton = Button(context)

    /**
     * Null until its setter runs, so a click before then does nothing.
     */
    private var onFollowings: (() -> Unit)? = null
    private var onFollowers: (() -> Unit)? = null
    private var onAction: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        // This is 16 dp in pixels. It gives 16 dp on the left and right, 8 dp on the top and
        // bottom, and 16 dp after each label.
        val padding = UIUtils.dpToPxRounded(16)
        setPadding(padding, padding / 2, padding, padding / 2)
        for (text in listOf(followingsText, followersText)) {
            text.setTextColor(ContextCompat.getColor(context, R.color.body))
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            text.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
            addView(text, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                marginEnd = padding
            })
        }
        // A width of 0 with weight 1 lets the button take whatever width the two labels leave.
        addView(actionButton, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply {
            gravity = Gravity.END or Gravity.CENTER_VERTICAL
        })
        followingsText.setOnClickListener { onFollowings?.invoke() }
        followersText.setOnClickListener { onFollowers?.invoke() }
        actionButton.setOnClickListener { onAction?.invoke() }
    }

    fun setOnFollowingsListener(listener: () -> Unit) {
        onFollowings = listener
    }

    fun setOnFollowersListener(listener: () -> Unit) {
        onFollowers = listener
    }

    fun setOnActionListener(listener: () -> Unit) {
        onAction = listener
    }

    fun setConfiguration(model: ProfileViewModel) {
        // A null count shows as "0". The counts are used as given and are not formatted, so
        // following = "12" gives "12" followed by the following string.
        followingsText.text = "${model.following ?: "0"} ${context.getString(R.string.following)}"
        followersText.text = "${model.follower ?: "0"} ${context.getString(R.string.followers)}"
        actionButton.setText(
            when {
                // isOwner is checked first, so an owner's button reads edit profile whatever
                // followed says.
                model.isOwner -> R.string.edit_profile
                model.followed -> R.string.unfollow
                else -> R.string.follow
            }
        )
    }
}
