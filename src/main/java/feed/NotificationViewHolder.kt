/*
 * Builds one notification row entirely in code and fills it from a NotificationSource. The
 * constructor nests the views: a bordered, rippling row holding an avatar and a content column,
 * which splits into stacked text (a name and time line, the title, the body) and a media frame
 * holding either an action button or a thumbnail. Callers set item and then call bind(), which
 * picks the name, avatar, texts, button label or image from the item's data. The image is loaded
 * through Picasso with this holder as the callback that shows or hides it. Taps on the row and on
 * the button are forwarded to clickListener as intents carrying the item bound at tap time.
 */
package feed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.notifications.NotificationSource
import app.search.FeedAction
import app.links.DeepLinkRouter
import util.TimeFormatter
import app.prompt.AppContext
import com.squareup.picasso.Callback
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.BasicButton
import ng.catchup.android.utils.UIUtils

/**
 * context is kept for colors, fonts, preferences and time formatting during bind(); if
 * clickListener is null, taps are dropped.
 */
class NotificationViewHolder(
    val context: Context,
    layout: LinearLayout,
    val clickListener: IntentRelay<FeedAction>?
) : RecyclerView.ViewHolder(layout), Callback {

    val rowLayout: LinearLayout
    val avatar: BasicAvatar
    val contentLayout: LinearLayout
    val textLayout: LinearLayout
    val metaLayout: LinearLayout
    val titleView: TextView
    val timeView: TextView
    val bodyView: TextView
    val detailView: TextView
    val mediaLayout: FrameLayout
    val actionButton: BasicButton
    val imageView: ImageView
    /**
     * Must be assigned before bind(). The click listeners read it when the tap happens, so a tap
     * sends whatever item is bound at that moment.
     */
    var item: NotificationSource? = null
    var observerKey: String? = null

    /**
     * Attached to the whole row in init, so a tap anywhere on the row that the button doesn't
     * consume reports action "avatar" with the bound item.
     */
    private class AvatarClickListener(private val holder: NotificationViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            val intent = Intent()?.apply {
                action = "avatar"
                putExtra("item", holder.item)
            }
            holder.clickListener?.onIntentReceived(v, intent)
        }
    }

    /**
     * Attached only to actionButton. It reports action "action" so the receiver can tell a button
     * tap from a row tap.
     */
    private class ActionClickListener(private val holder: NotificationViewHolder) : View.OnClickListener {

        override fun onClick(v: View) {
            val intent = Intent()?.apply {
                action = "action"
                putExtra("item", holder.item)
            }
            holder.clickListener?.onIntentReceived(v, intent)
        }
    }

    init {
        // Base spacing in pixels. Integer halves of it give the row's vertical margins and the
        // media frame's start margin.
        val padding = UIUtils.dpToPxRounded(16)
        val rippleTint = ContextCompat.getColor(context, R.color.ripple)

        rowLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            isClickable = true
            val rowBg = GradientDrawable().apply {
                cornerRadius = UIUtils.dpToPxRounded(8).toFloat()
                setColor(ContextCompat.getColor(context, R.color.foreground))
                setStroke(
                    UIUtils.dpToPxRounded(1),
                    ContextCompat.getColor(context, R.color.buttonBorder)
                )
                // This state list replaces the solid color set just above. Both states map to the
                // same foreground color.
                color = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_activated),
                        intArrayOf(android.R.attr.state_enabled)
                    ),
                    intArrayOf(
                        ContextCompat.getColor(context, R.color.foreground),
                        ContextCompat.getColor(context, R.color.foreground)
                    )
                )
            }
            // Passed below as the ripple's mask, which limits the ripple to where this drawable
            // draws: the same rounded rectangle as the row.
            val rowDisabledBg = GradientDrawable().apply {
                cornerRadius = UIUtils.dpToPxRounded(8).toFloat()
                setColor(ContextCompat.getColor(context, R.color.gray2))
                setStroke(
                    UIUtils.dpToPxRounded(1),
                    ContextCompat.getColor(context, R.color.gray2)
                )
                color = ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_activated),
                        intArrayOf(android.R.attr.state_enabled)
                    ),
                    intArrayOf(
                        ContextCompat.getColor(context, R.color.gray2),
                        ContextCompat.getColor(context, R.color.gray2)
                    )
                )
            }
            // RippleDrawable(color, content, mask): the tint appears on press, focus or activation
            // over rowBg and is clipped to the rounded mask.
            background = RippleDrawable(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(android.R.attr.state_focused),
                        intArrayOf(android.R.attr.state_activated)
                    ),
                    intArrayOf(rippleTint, rippleTint, rippleTint)
                ),
                rowBg,
                rowDisabledBg
            )
            setOnClickListener(AvatarClickListener(this@NotificationViewHolder))
        }
        // Example: with 16dp padding the row gets 16dp side margins and 8dp above and below, so
        // adjacent rows end up 16dp apart.
        val rowParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMarginStart(padding)
            setMarginEnd(padding)
            topMargin = padding / 2
            bottomMargin = padding / 2
        }
        layout.addView(rowLayout, rowParams)

        // The avatar is a fixed 36dp square aligned to the row's top through its top margin, not
        // vertically centered.
        val avatarSize = UIUtils.dpToPxRounded(36)
        avatar = BasicAvatar(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        val avatarParams = LinearLayout.LayoutParams(avatarSize, avatarSize).apply {
            setMarginStart(padding)
            topMargin = padding
        }
        rowLayout.addView(avatar, avatarParams)

        // No orientation is set, and the LinearLayout default is horizontal, so textLayout and
        // mediaLayout sit side by side.
        contentLayout = LinearLayout(context)
        val contentParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            setMarginStart(padding)
            setMarginEnd(padding)
            topMargin = padding
            bottomMargin = padding
            // Weight 1 makes the content column take the row width left after the fixed-size
            // avatar and the margins.
            weight = 1f
        }
        rowLayout.addView(contentLayout, contentParams)

        textLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        val textParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.TOP
            // Weight 1 gives the text column the width the media frame doesn't use. When
            // mediaLayout is GONE, the text spans the whole content column.
            weight = 1f
        }
        contentLayout.addView(textLayout, textParams)

        val smallPadding = UIUtils.dpToPxRounded(2)
        metaLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
        }
        val metaParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.TOP
            // Integer division of the rounded pixel value: for example, 5 px gives a 2 px gap
            // under the name and time line.
            bottomMargin = smallPadding / 2
        }
        textLayout.addView(metaLayout, metaParams)

        titleView = TextView(layout.context).apply {
            typeface = ResourcesCompat.getFont(this.context, R.font.avenir_medium)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // The name stays on one line and is cut with an ellipsis when too long.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColor(this.context, R.color.title))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        val titleParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
        }
        metaLayout.addView(titleView, titleParams)

        timeView = TextView(layout.context).apply {
            typeface = ResourcesCompat.getFont(this.context, R.font.avenir_medium)
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColor(this.context, R.color.info))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        }
        val timeParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.CENTER_VERTICAL
            // Weight 1 gives the time view whatever width the name leaves on the line.
            weight = 1f
        }
        metaLayout.addView(timeView, timeParams)

        bodyView = TextView(layout.context).apply {
            typeface = ResourcesCompat.getFont(this.context, R.font.avenir_medium)
            gravity = Gravity.START or Gravity.TOP
            // The title shows at most two lines and the body (detailView) at most three, both
            // ending in an ellipsis.
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColor(this.context, R.color.body))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        val bodyParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.TOP
            bottomMargin = smallPadding
        }
        textLayout.addView(bodyView, bodyParams)

        detailView = TextView(layout.context).apply {
            typeface = ResourcesCompat.getFont(this.context, R.font.avenir_medium)
            gravity = Gravity.START or Gravity.TOP
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
            setTextColor(ContextCompat.getColor(this.context, R.color.body))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        val detailParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.START or Gravity.TOP
        }
        textLayout.addView(detailView, detailParams)

        // Holds actionButton and imageView in the same frame. bind() shows one of them or neither.
        mediaLayout = FrameLayout(context)
        val mediaParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.END or Gravity.TOP
            setMarginStart(padding / 2)
        }
        contentLayout.addView(mediaLayout, mediaParams)

        val buttonWidth = UIUtils.dpToPxRounded(90)
        val buttonHeight = UIUtils.dpToPxRounded(36)
        actionButton = BasicButton(context).apply {
            // Hidden until bind() finds an action that needs a button.
            visibility = View.GONE
            setType("plain")
            setFont(R.font.avenir_medium, 12f)
            setOnClickListener(ActionClickListener(this@NotificationViewHolder))
        }
        mediaLayout.addView(actionButton, LinearLayout.LayoutParams(buttonWidth, buttonHeight))

        val imageWidth = UIUtils.dpToPxRounded(80)
        val imageHeight = UIUtils.dpToPxRounded(66)
        imageView = ImageView(context).apply {
            // Hidden until bind() finds an image URL to load.
            visibility = View.GONE
            scaleType = ImageView.ScaleType.CENTER_CROP
            background = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.feedBackground))
                // Inside this block the name resolves to the ImageView's property, since the
                // drawable has none, so the image is clipped to the rounded background's outline.
                clipToOutline = true
                cornerRadius = UIUtils.dpToPx(8f)
            }
        }
        mediaLayout.addView(imageView, LinearLayout.LayoutParams(imageWidth, imageHeight))
    }

    /**
     * Picasso callback for a load started in bind(). A failed load hides the thumbnail but leaves
     * mediaLayout as bind() set it.
     */
    override fun onError(e: Exception) {
        imageView.visibility = View.GONE
    }

    /**
     * A successful load shows the thumbnail.
     */
    override fun onSuccess() {
        imageView.visibility = View.VISIBLE
    }

    /**
     * true shows the button inside the media frame with the thumbnail hidden. false hides the
     * whole frame, so the text column takes the full width.
     */
    fun setButtonsVisible(visible: Boolean) {
        if (visible) {
            actionButton.visibility = View.VISIBLE
            imageView.visibility = View.GONE
            mediaLayout.visibility = View.VISIBLE
        } else {
            actionButton.visibility = View.GONE
            imageView.visibility = View.GONE
            mediaLayout.visibility = View.GONE
        }
    }

    /**
     * Reads item and sets the views from it. It runs again through NotificationChangeListener
     * whenever the observed object changes, so each call recomputes the texts and visibilities
     * from the current data rather than from earlier state.
     */
    @SuppressLint("SetTextI18n")
    fun bind() {
        // A load still pending for the row's previous item must not show its image here.
        AppContext.picasso().picasso.cancelRequest(imageView)
        val notification = item
        if (notification != null) {
            val notice = notification.data
            // Missing data collapses to empty strings and 0. Below, these values mean "hide this
            // part".
            val nTitle = notice?.title ?: ""
            val nBody = notice?.body ?: ""
            val nImageUrl = notice?.imageUrl ?: ""
            val nTime = notice?.time ?: 0L

            var name : String? = ""
            // The first non-null object among profile, followProfile, article and tag decides the
            // name. If that object has a null username or title, the name stays empty rather than
            // falling through to the next one.
            if (notice?.profile != null) {
                // Usernames are shortened with notification.maxNameLength(). Article and tag titles are used
                // unshortened.
                name = notice.profile?.value?.username?.let { DeepLinkRouter.ellipsize(it, notification.maxNameLength()) }
            }else if (notice?.followProfile != null) {
                name = notice.followProfile?.value?.username?.let { DeepLinkRouter.ellipsize(it, notification.maxNameLength()) }
            } else if (notice?.article != null)  {
                name = notice.article?.value?.title
            }else if (notice?.tag != null)  {
                name = notice.tag?.value?.title
            }
            // Trimming makes a whitespace-only name count as empty in the checks below.
            val nameText = name?.trim() ?: ""

            // 头像
            var avatarUrl : String? = ""
            // Follows the same precedence as the name, but a tag gives no URL, so a tag-only
            // notification shows just the letter avatar.
            if (notice?.profile != null) {
                avatarUrl = notice.profile?.value?.avatar
            }else if (notice?.followProfile != null) {
                avatarUrl = notice.followProfile?.value?.avatar
            } else if (notice?.article != null)  {
                avatarUrl = notice.article?.value?.imageUrl
            }
            var avatarUrlText = avatarUrl?.trim() ?: ""

            val actionText = notification.action ?: ""

            // With neither a URL nor a name, INVISIBLE still reserves the avatar's slot, so the
            // text column keeps its position.
            if (avatarUrlText.isEmpty() && nameText.isEmpty()) {
                avatar.visibility = View.INVISIBLE
            } else {
                avatar.imageUrl = avatarUrlText
                avatar.setLetter(nameText)
                avatar.visibility = View.VISIBLE
            }
            // Example: the name "alice" with a time gives "alice" followed by " • " and the
            // formatted time. A time without a name has no bullet, a name without a time shows
            // just the name, and with neither the whole line is hidden.
            if (nTime == 0L && nameText.isEmpty()) {
                metaLayout.visibility = View.GONE
                titleView.text = ""
                timeView.text = ""
            } else {
                metaLayout.visibility = View.VISIBLE
                titleView.text = nameText
                timeView.text = if (nTime == 0L) {
                    ""
                } else {
                    val timeString = TimeFormatter.formatTime(context, nTime)
                    "${if (nameText.isNotEmpty()) " \u2022 " else ""}$timeString"
                }
            }
            // The notification's title goes into bodyView and its body into detailView. Each view
            // collapses when its text is empty.
            bodyView.text = nTitle
            bodyView.visibility = if (nTitle.isNotEmpty()) View.VISIBLE else View.GONE
            detailView.text = nBody
            detailView.visibility = if (nBody.isNotEmpty()) View.VISIBLE else View.GONE

            // set action button to visible when an action is set for the notification.
            if (actionText.isNotEmpty()) {
                // Only "follow" and "update" get a button; any other action hides the media frame.
                // An action of any kind skips the thumbnail, even when an image URL is present.
                when (actionText) {
                    "follow" -> {
                        val profile = notice?.followProfile?.value

                        // followed is checked first, so a profile that is both followed and
                        // following gets R.string.unfollow.
                        if (profile?.followed == true) {
                            actionButton.setText(R.string.unfollow)
                        } else if (profile?.following == true) {
                            actionButton.setText(R.string.follow_back)
                        } else {
                            actionButton.setText(R.string.follow)
                        }
                        setButtonsVisible(true)
                    }
                    "update" -> {
                        actionButton.setText(R.string.update)
                        setButtonsVisible(true)
                    }
                    else -> {
                        setButtonsVisible(false)
                    }
                }
            } else {
                // Thumbnails are shown unless the "image_feed" preference, which defaults to true
                // and lives in the preferences file named after the package, is false.
                if (nImageUrl.isNotEmpty() && context.getSharedPreferences(
                        context.applicationContext.packageName,
                        Context.MODE_PRIVATE
                    ).getBoolean("image_feed", true)
                ) {
                    imageView.visibility = View.VISIBLE
                    mediaLayout.visibility = View.VISIBLE
                    actionButton.visibility = View.GONE
                    // Passing this holder as the Callback lets onSuccess and onError set the
                    // thumbnail's visibility when the load ends.
                    AppContext.picasso().load(nImageUrl, imageView, this)
                } else {
                    imageView.visibility = View.GONE
                    mediaLayout.visibility = View.GONE
                }
            }
        } else {
            // With no item, the texts, avatar and media frame are cleared, so a recycled row keeps
            // no text, image or button from its previous item.
            titleView.text = ""
            timeView.text = ""
            bodyView.text = ""
            detailView.text = ""
            avatar.imageUrl = null
            avatar.setLetter(null)
            imageView.visibility = View.GONE
            mediaLayout.visibility = View.GONE
            actionButton.visibility = View.GONE
        }
    }

    companion object
}
