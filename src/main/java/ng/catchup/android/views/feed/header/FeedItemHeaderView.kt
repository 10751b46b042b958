/*
 * Renders a feed card header with a story's source name, formatted timestamp and avatar, plus an
 * optional action button, and turns taps on them into FeedAction events. The two-argument
 * constructor reads title, info, avatar and action from XML attributes before initialize()
 * inflates the layout and applies them. configure() then stores a story and event relay, and the
 * single onClick dispatcher emits events built from the stored source and content.
 */
package ng.catchup.android.views.feed.header

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.prompt.Styleables
import app.prompt.Styleables.FeedItemHeaderView_feedHeaderAction
import app.prompt.Styleables.FeedItemHeaderView_feedHeaderAvatar
import app.prompt.Styleables.FeedItemHeaderView_feedHeaderInfo
import app.prompt.Styleables.FeedItemHeaderView_feedHeaderTitle
import app.search.FeedAction
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import app.events.IntentRelay
import state.AppState
import story.StoryItem
import util.TimeFormatter

class FeedItemHeaderView : FrameLayout, View.OnClickListener {

    private var events: IntentRelay<FeedAction>? = null

    private var avatarView: BasicAvatar? = null
    private var layoutText: LinearLayout? = null
    private var textTitle: TextView? = null
    private var textInfo: TextView? = null
    private var buttonAction: ImageButton? = null

    private var content: StoryItem? = null
    private var source: app.user.viewmodel.SourceState? = null
    private var title: String? = null
    private var info: String? = null
    /**
     * Drawable resource ids from XML; 0 means the attribute was absent, which later hides the
     * matching view.
     */
    private var avatar: Int = 0
    private var action: Int = 0

    constructor(context: Context) : super(context) {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {

        // Attributes must be read before initialize(), because initialize() copies title, info and
        // the resource ids into the freshly inflated views.
        val array =
                context.obtainStyledAttributes(attrs, Styleables.FeedItemHeaderView, 0, 0)

        title = array.getString(FeedItemHeaderView_feedHeaderTitle)
        info = array.getString(FeedItemHeaderView_feedHeaderInfo)
        avatar = array.getResourceId(FeedItemHeaderView_feedHeaderAvatar, 0)
        action = array.getResourceId(FeedItemHeaderView_feedHeaderAction, 0)

        array.recycle()
        initialize()
    }

    fun configure(content: StoryItem?, events: IntentRelay<FeedAction>?) {

        this.content = content
        this.events = events

        val data = content?.data
        val sourceInfo = data?.sourceInfo
        val article = sourceInfo?.data
        this.source = sourceInfo

        // Without source data the views are left untouched, so the XML text or a previous story's
        // text stays visible, while source is still overwritten.
        if (article != null) {

            val sourceName = article.name
            textTitle?.setText(sourceName)
            // A missing timestamp is passed to TimeFormatter as 0.
            textInfo?.text = TimeFormatter.format(context, data?.timestamp ?: 0L)

            avatarView?.setLetter(sourceName)
            avatarView?.setImageUrl(article.imageUrl)
            // Visibility follows the XML resource ids, not the story: with avatar = 0 the avatar
            // stays hidden even after an image URL is set.
            avatarView?.visibility = if (avatar > 0) View.VISIBLE else View.GONE
            buttonAction?.visibility = if (action > 0) View.VISIBLE else View.GONE
        }
    }

    fun initialize() {

        val view = LayoutInflater.from(context)
                .inflate(R.layout.component_feed_header, this, false)

        // Assign the root layout of the card view hierarchy.
        val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        addView(view, params)

        avatarView = view.findViewById(R.id.avatarFeedHeaderView)
        layoutText = view.findViewById(R.id.layoutFeedHeaderText)
        textTitle = view.findViewById(R.id.textFeedHeaderTitle)
        textInfo = view.findViewById(R.id.textFeedHeaderInfo)
        buttonAction = view.findViewById(R.id.buttonFeedHeaderAction)

        textTitle?.setText(title)
        textInfo?.setText(info)

        // getResourceId returns 0 when the attribute is missing, so only positive ids are applied.
        if (avatar > 0) {
            avatarView?.setImageResource(avatar)
        }

        if (action > 0) {
            buttonAction?.setImageResource(action)
        }

        avatarView?.setOnClickListener(this)
        layoutText?.setOnClickListener(this)
        buttonAction?.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Matches the clicked view against the stored fields; avatar and text both emit a source
        // tap, and with no events relay every tap is dropped.
        when (view) {
            avatarView -> {
                events?.produce(FeedAction.TapOnCardSource(source))
            }
            layoutText -> {
                events?.produce(FeedAction.TapOnCardSource(source))
            }
            buttonAction -> {
                events?.produce(FeedAction.TapOnCardOverflow(content, source))
            }
        }
    }

    fun setInfo(info: String?) {
        this.info = info
        textInfo?.setText(info)
    }

    fun setTitle(title: String?) {
        this.title = title
        textTitle?.setText(title)
        // The avatar letter is reset too, so it keeps matching the new title.
        avatarView?.setLetter(title)
    }
}
