/*
 * Draws one clickable source tile: an avatar above a two-line title, with a ripple background. The
 * cell builds its views once in initialize. configure stores the source and the event relay and
 * fills the views from the source's model read as ArticleData. A click sends
 * FeedAction.TapOnCardSource carrying the stored source to the relay, and sends nothing when no
 * relay was given. The layout-change listener redraws the cell.
 */
package ng.catchup.android.views.source

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.withStyledAttributes
import app.prompt.Styleables
import app.events.IntentRelay
import app.search.FeedAction
import articles.ArticleData
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import app.user.viewmodel.SourceState

class SourceCarouselCell : FrameLayout, View.OnLayoutChangeListener {
    private lateinit var avatarView: BasicAvatar
    private lateinit var textTitle: TextView
    private var source: SourceState? = null
    private var events: IntentRelay<FeedAction>? = null
    private var drawableContent: GradientDrawable? = null

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        context.withStyledAttributes(attrs, Styleables.SourceCarouselCell) {

        }
        initialize()
    }

    private fun initialize() {
        val colorBackground = ContextCompat.getColor(context, R.color.transparent)
        val colorPressed = ContextCompat.getColor(context, R.color.tagSelected)
        // Both listed states map to transparent, so the content layer stays clear and only the
        // ripple shows color.
        val drawableColor = GradientDrawable().apply {
            setColor(colorBackground)

            val states = arrayOf(
                intArrayOf(android.R.attr.state_activated),
                intArrayOf(android.R.attr.state_enabled),
            )
            val colors = intArrayOf(
                colorBackground,
                colorBackground,
            )
            setColor(ColorStateList(states, colors))
        }
        drawableContent = drawableColor

        val colorStatesSelected = arrayOf(
            intArrayOf(android.R.attr.state_pressed),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(android.R.attr.state_activated),
        )
        val colorsSelected = intArrayOf(
            colorPressed,
            colorPressed,
            colorPressed,
        )
        val colorList = ColorStateList(colorStatesSelected, colorsSelected)
        // The ripple uses tagSelected when the cell is pressed, focused or activated. It is drawn
        // over the transparent content drawable.
        background = RippleDrawable(colorList, drawableContent, null)

        val content = LinearLayout(context)
        content.orientation = LinearLayout.VERTICAL
        val paramsContent = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        paramsContent.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        addView(content, paramsContent)

        // Converts dp to px with the system display density. For example, at 480 dpi the factor is
        // 3, so the avatar is 192 px and the padding is 24 px.
        val avatarSize = ((Resources.getSystem().displayMetrics.densityDpi / 160f) * 64).toInt()
        val avatarPadding = ((Resources.getSystem().displayMetrics.densityDpi / 160f) * 8).toInt()

        avatarView = BasicAvatar(context)
        run {
            val params = LayoutParams(
                avatarSize,
                avatarSize,
            )
            params.gravity = Gravity.CENTER
            // Sets 8 dp below the avatar and 8 dp on each side.
            params.bottomMargin = ((Resources.getSystem().displayMetrics.densityDpi / 160f) * 8).toInt()
            params.marginEnd = avatarPadding
            params.marginStart = avatarPadding
            content.addView(avatarView, params)
        }

        textTitle = TextView(context)
        run {
            textTitle.typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
            textTitle.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            // Equal min and max lines give every tile the same two-line title height. Short titles
            // are padded, and long ones end in an ellipsis.
            textTitle.maxLines = 2
            textTitle.minLines = 2
            textTitle.ellipsize = TextUtils.TruncateAt.END
            textTitle.setTextColor(ContextCompat.getColor(context, R.color.title))
            textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
            )
            params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            content.addView(textTitle, params)
        }

        isClickable = true
        isFocusable = true
        // Clicks go through handleClick to onCardClick.
        setOnClickListener(this::handleClick)

        addOnLayoutChangeListener(this)
    }

    fun configure(source: SourceState?, events: IntentRelay<FeedAction>?) {
        this.source = source
        this.events = events

        // A null source or model leaves the title, the letter and the image URL null. A model of
        // any type other than ArticleData makes the cast throw.
        textTitle.text = (source?.model as ArticleData?)?.title
        avatarView.setLetter((source?.model as ArticleData?)?.title)
        avatarView.setImageUrl((source?.model as ArticleData?)?.imageUrl)
    }

    override fun onLayoutChange(
        view: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // drawableContent is set in initialize before this listener is added, so every layout
        // change redraws the cell.
        drawableContent?.let {
            invalidate()
        }
    }

    private fun handleClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        onCardClick()
    }

    private fun onCardClick() {
        // The source may be null and is sent as it is. With no relay, the tap is ignored.
        events?.produce(FeedAction.TapOnCardSource(source))
    }
}
