package ng.catchup.android.views.feed.header

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.prompt.AppContext
import app.prompt.Styleables
import com.squareup.picasso.Callback
import app.search.FeedAction
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.views.feed.actions.FeedItemActionsView
import ng.catchup.android.views.tag.TagCarouselView
import app.events.IntentRelay
import story.StoryItem
import util.TimeFormatter

/**
 * Feed card column that shows a story's source line, optional media image, text, tags and actions;
 * it also acts as the image loader's callback for the media image.
 */
class ContentColumnView : FrameLayout, Callback {

    private var content: StoryItem? = null
    private var events: IntentRelay<FeedAction>? = null

    private lateinit var layoutSource: LinearLayout
    private lateinit var textSource: TextView
    private lateinit var avatarSource: BasicAvatar

    private lateinit var layoutMedia: FrameLayout
    private lateinit var imageMedia: ImageView
    private lateinit var viewMedia: View

    private lateinit var layoutBody: LinearLayout

    private lateinit var layoutText: LinearLayout
    private lateinit var textTitle: TextView
    private lateinit var textBody: TextView

    private lateinit var actionsView: FeedItemActionsView
    private lateinit var tagsView: TagCarouselView

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val array =
                context.obtainStyledAttributes(attrs, Styleables.ContentColumnView, 0, 0)
        array.recycle()

        initialize()
    }

    fun configure(content: StoryItem?, events: IntentRelay<FeedAction>?) {

        this.content = content
        this.events = events

        // Special case check for null card content.
        if (content == null) {
            // Tags and actions are cleared before hiding the card, so a recycled view keeps no
            // earlier story's tags or listeners.
            tagsView.configure(null, null)
            actionsView.configure(null, null)
            visibility = View.GONE
            return
        }

        // Assign the header content to the views.
        textTitle.text = content.displayTitle
        textBody.text = content.displayText

        // Use the first media item of the story, if any.
        val data = content.data
        val media = data?.media?.firstOrNull()
        // Reads the app's default-named private preferences; an unset "image_feed" means images
        // are shown.
        val imageAllowed = context.getSharedPreferences(context.applicationContext.packageName,
                Context.MODE_PRIVATE)
                .getBoolean("image_feed", true)

        val titleColor: Int
        val bodyShadow: Int

        // Configure the article header text to be displayed over the article image,
        // if the feed preference for image display is enabled and an image source exists.
        // Else, configure the text to be displayed in the article body, without a background image.
        if (imageAllowed && media != null && content.isValidItem(media)) {
            titleColor = ContextCompat.getColor(context, R.color.gray0)
            // Keeps the RGB of gray8 and forces alpha to 0x40, so the shadow is a faint version of
            // that color. For example 0xFF222222 becomes 0x40222222.
            bodyShadow = ContextCompat.getColor(context, R.color.gray8).and(0x00FFFFFF).or(0x40000000)

            textBody.visibility = View.GONE
            layoutMedia.visibility = View.VISIBLE

            // The media layout was made visible just above; onError hides it again if this load
            // fails, and onSuccess keeps it shown.
            AppContext.imageLoader()
                    .loadImage(media.url, imageMedia, this)
        } else {
            titleColor = ContextCompat.getColor(context, R.color.title)
            bodyShadow = ContextCompat.getColor(context, R.color.gray0)

            // The body text is only shown when the story has no tags.
            val showBody = data?.tags.isNullOrEmpty()
            textBody.visibility = if (showBody) View.VISIBLE else View.GONE
            layoutMedia.visibility = View.GONE
        }

        // Configure the title and body text colors.
        textTitle.setTextColor(titleColor)
        textBody.setTextColor(titleColor)

        // Configure the other now-visible UI views with the appropriate colors.
        configureSource(content, titleColor, bodyShadow)

        // Finally, initialize the tags and action buttons.
        tagsView.configure(data?.tags, events)
        actionsView.configure(content, events)

        // Show the finalized view.
        visibility = View.VISIBLE
    }

    /** Align the body container to the bottom or the top, centered horizontally. */
    private fun configureBody(alignBottom: Boolean) {
        val alignment = if (alignBottom) Gravity.BOTTOM else Gravity.TOP
        val layout = layoutBody.layoutParams as LinearLayout.LayoutParams
        layout.gravity = Gravity.CENTER_HORIZONTAL or alignment
        layoutBody.layoutParams = layout
    }

    /** Configure the source label and avatar with the given text and shadow colors. */
    private fun configureSource(item: StoryItem, fontColor: Int, fontShadow: Int) {

        textSource.setTextColor(fontColor)
        textSource.setShadowLayer(8f, 1f, 2f, fontShadow)

        // Assign fields to the icon and text of the article source view.
        val sourceInfo = item.sourceInfo
        // An absent source name gives an empty name, not the text "null", in the formatted line.
        val sourceName = sourceInfo?.data?.name ?: ""
        val sourceFormat = context.getString(R.string.format_s_dot_s)
        val sourceText = String.format(sourceFormat, sourceName,
                TimeFormatter.format(context, item.data?.timestamp ?: 0L))
        textSource.text = sourceText

        // Assign the source item avatar letter and URL to the article image.
        avatarSource.setLetter(sourceInfo?.data?.name)
        avatarSource.setImageUrl(sourceInfo?.data?.imageUrl)
    }

    fun initialize() {

        // Define the background color and shape outline of the content card.
        val alpha = ContextCompat.getColor(context, R.color.transparent)
        val shape = GradientDrawable()
        shape.setColor(alpha)
        shape.setStroke(1, ContextCompat.getColor(context, R.color.border))
        clipToOutline = true
        clipChildren = true

        // densityDpi / 160 is the px-per-dp factor of the device screen, so 16 dp at 480 dpi gives
        // a radius of 48 px.
        val densityRatio = Resources.getSystem().displayMetrics.densityDpi / 160f
        val radiusDp = densityRatio * 16f
        shape.cornerRadius = radiusDp

        // The stroke and radius set above live on the same drawable, so only the fill is affected
        // by this state list.
        val activate = android.R.attr.state_activated
        val enabled = android.R.attr.state_enabled
        // Both the activated and enabled states map to the same transparent color, so the card
        // background does not change with state.
        shape.color = ColorStateList(arrayOf(intArrayOf(activate), intArrayOf(enabled)),
                intArrayOf(alpha, alpha))

        background = shape

        // Define the view and component structure of the header layout.
        val view = LayoutInflater.from(context)
                .inflate(R.layout.component_content_column, this, false)

        // Assign the root layout of the card view hierarchy.
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        // Inflated with attachToRoot false and added here, so these explicit match-parent params
        // are the ones used.
        addView(view, params)

        // Assign the author source layout and view components.
        layoutSource = view.findViewById(R.id.layoutSource)
        textSource = view.findViewById(R.id.textSource)
        avatarSource = view.findViewById(R.id.avatarSource)

        // Assign the media layout and view components.
        layoutMedia = view.findViewById(R.id.layoutMedia)
        imageMedia = view.findViewById(R.id.imageMedia)
        viewMedia = view.findViewById(R.id.viewMedia)

        // Assign the body layout and view components.
        layoutBody = view.findViewById(R.id.layoutBody)

        // Assign the text layout and view components.
        layoutText = view.findViewById(R.id.layoutText)
        textTitle = view.findViewById(R.id.textTitle)
        textBody = view.findViewById(R.id.textBody)

        // Assign the action and tag views.
        actionsView = view.findViewById(R.id.actionsView)
        tagsView = view.findViewById(R.id.tagsView)

        // Assign the local component onClick listeners.
        layoutSource.setOnClickListener {
            // The content is read when tapped, not when the listener is set, so taps always report
            // the most recently configured story.
            events?.produce(FeedAction.TapOnCardSource(content?.sourceInfo))
        }
        layoutText.setOnClickListener {
            events?.produce(FeedAction.TapOnCardBody(content))
        }
        imageMedia.setOnClickListener {
            events?.produce(FeedAction.TapOnCardImage(content, imageMedia))
        }

        // Define the gradient overlay drawn over the media image.
        val colors = intArrayOf(
                ContextCompat.getColor(context, R.color.gray8).and(0x00FFFFFF).or(0x40000000),
                ContextCompat.getColor(context, R.color.gray8))
        val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        viewMedia.background = drawable
    }

    /**
     * Show the media layout once the image has been loaded.
     */
    override fun onSuccess() {
        layoutMedia.visibility = View.VISIBLE
    }

    /**
     * Hide the media layout when the image failed to load.
     */
    override fun onError(e: Exception?) {
        layoutMedia.visibility = View.GONE
    }
}
