/*
 * Builds a profile header view in code and fills it from a ProfileViewModel. Each constructor runs
 * initViews to create every child view, then bindStatsListeners, which needs statsView to exist
 * already. Profile data arrives through consume, which posts a BindProfileTask to
 * AppContext.handler. That task sets each child's visibility from which profile fields are present
 * and copies their text in. Taps on the stats row and the header's measured size leave as Action
 * values through publisher, which callers reach through subscribe and unsubscribe.
 */
package ng.catchup.android.modules.profile.views

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.tags.contract.Action
import app.prompt.AppContext
import app.events.IntentRelay
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.stats.StatsView
import ng.catchup.android.utils.UIUtils

/**
 * The view receives profile data as an EventConsumer and sends user actions out as an
 * EventSource<Action>. As a global layout listener it reports its size once.
 */
class ProfileView : LinearLayout,EventSource<Action>,EventConsumer,ViewTreeObserver.OnGlobalLayoutListener {


    companion object {
        const val zeroValue = 0
    }
    /**
     * Every outgoing Action passes through this relay; subscribe and unsubscribe only forward to
     * it.
     */
    val publisher = IntentRelay<Action>()
    /**
     * Only initViews assigns these views, so any access before it has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var topLayout:FrameLayout
    lateinit var coverImage: ImageView
    lateinit var overlayView:View
    lateinit var avatar: BasicAvatar
    lateinit var layoutAvatar:LinearLayout
    lateinit var layoutText:LinearLayout
    lateinit var titleText: TextView
    lateinit var bodyText: TextView
    lateinit var bioText: TextView
    lateinit var infoView: ProfileInfoView
    lateinit var statsView:StatsView
    /**
     * The order matters here: bindStatsListeners dereferences statsView, which exists only after
     * initViews.
     */
    constructor(context: Context) : super(context) {
        initViews()
        bindStatsListeners()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initViews()
        bindStatsListeners()
    }

    /**
     * Each stats callback maps to a fixed Action: followings sends Open, followers sends Close and
     * the action button sends TriggerLink.
     */
    fun bindStatsListeners(){
        statsView.setOnFollowingsListener {
            publisher.produce(Action.Open)
        }
        statsView.setOnFollowersListener {
            publisher.produce(Action.Close)
        }

        statsView.setOnActionListener {
            publisher.produce(Action.TriggerLink)
        }
    }

    fun initViews(){
        setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
        orientation =  VERTICAL
        minimumHeight = UIUtils.dpToPxRounded(160)
        // The view sets its own layoutParams here; a parent that adds it with other params
        // replaces these.
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )

        // The sizes are pixel values from UIUtils. At 320 dpi, size96 is 32 (16dp), size72 is 144,
        // size36 is 72, size92 is 184 and coverHeight is 256.
        val size96 = UIUtils.dpToPxRounded(16)
        val size72 = UIUtils.dpToPxRounded(72)
        val size92 = UIUtils.dpToPxRounded(92)
        val size36 = size72/2
        // The cover is tall enough to reach halfway down the avatar: 92dp of top margin plus half
        // of the 72dp avatar.
        val coverHeight = size92+size36
        topLayout = FrameLayout(context)
        val frameLayoutParams =   LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        frameLayoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        addView(topLayout,frameLayoutParams)








        coverImage = ImageView(context)
        coverImage.scaleType = ImageView.ScaleType.CENTER_CROP
        val coverParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            coverHeight
        )
        coverParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        topLayout.addView(coverImage,coverParams)



        // The overlay starts GONE and matches the cover's size; nothing in this class changes its
        // visibility afterwards.
        overlayView = View(context)
        overlayView.setBackgroundColor(ContextCompat.getColor(overlayView.context, R.color.overlay))
        overlayView.visibility = View.GONE
        val overlayParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            coverHeight
        )
        overlayParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        topLayout.addView(overlayView,overlayParams)


        // The row is added after the cover and overlay, so the FrameLayout draws the avatar on top
        // of them.
        layoutAvatar = LinearLayout(context)
        layoutAvatar.orientation = LinearLayout.HORIZONTAL
        val layoutAvatarParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutAvatarParams.gravity = Gravity.TOP or Gravity.START
        topLayout.addView(layoutAvatar,layoutAvatarParams)


        avatar = BasicAvatar(context)
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP)
        avatar.setLetter(null)
        avatar.setImageUrl(null)
        val avatarParams =  LayoutParams(
            size72,
            size72
        )
        avatarParams.marginStart = size96
        // The avatar's top sits at 92dp and the cover ends at 128dp, so the avatar's upper 36dp
        // overlaps the cover. With the 16dp bottom margin, the wrap_content frame grows to
        // 92+72+16 = 180dp.
        avatarParams.topMargin = size92
        avatarParams.bottomMargin = size96
        layoutAvatar.addView(avatar,avatarParams)

        layoutText = LinearLayout(context)
        layoutText.orientation = LinearLayout.HORIZONTAL
        val layoutInfoParams =   LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        // This is integer division of the pixel value; at 320 dpi it gives 32/8 = 4px.
        layoutInfoParams.bottomMargin = size96/8
        layoutInfoParams.marginStart = size96
        layoutInfoParams.marginEnd = size96
        addView(layoutText,layoutInfoParams)

        // The title and body share one horizontal row, one line each, with half of size96 between
        // them.
        titleText = TextView(context)
        titleText.setTextColor(ContextCompat.getColor(titleText.context, R.color.title))
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        titleText.setLines(1)
        titleText.setText(null)
        titleText.typeface = ResourcesCompat.getFont(titleText.context, R.font.avenir_heavy)
        titleText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        val titleParams =  LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        titleParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        titleParams.marginEnd = size96/2
        layoutText.addView(titleText,titleParams)

        bodyText = TextView(context)
        bodyText.setTextColor(ContextCompat.getColor(bodyText.context, R.color.body))
        bodyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        bodyText.setLines(1)
        bodyText.setText(null)
        bodyText.typeface = ResourcesCompat.getFont(bodyText.context, R.font.avenir_medium)
        bodyText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        val bodyParams =  LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        bodyParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        layoutText.addView(bodyText,bodyParams)


        // The bio sits below the name row and shows at most three lines, cut off with an ellipsis
        // at the end.
        bioText = TextView(context)
        bioText.setTextColor(ContextCompat.getColor(bioText.context, R.color.body))
        bioText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        bioText.setMaxLines(3)
        bioText.setEllipsize(TextUtils.TruncateAt.END)
        bioText.setText(null)
        bioText.typeface = ResourcesCompat.getFont(bioText.context, R.font.avenir_medium)
        bioText.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        val infoParams =  LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        infoParams.gravity = Gravity.TOP or Gravity.START
        infoParams.marginStart = size96
        infoParams.marginEnd = size96
        infoParams.bottomMargin = size96/2
        addView(bioText,infoParams)




        infoView = ProfileInfoView(context)
        val infoDetailedParams =  LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        addView(infoView,infoDetailedParams)


        // The stats row stays hidden until BindProfileTask finds every field it needs.
        statsView = StatsView(context)
        statsView.visibility = View.GONE
        val statsParams =  LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        addView(statsView,statsParams)
    }

    /**
     * Any other data type is ignored. Binding is deferred to the handler, so the views change only
     * when the posted task runs, not inside consume.
     */
    override fun consume(data: Any?) {
        if (data is ProfileViewModel) {
            AppContext.handler.post(BindProfileTask(data, this,6))
        }
    }

    /**
     * The class is inner so run can reach this view's children. Only consume creates it, always
     * with this view as the delegate.
     */
    private inner class BindProfileTask(private val data: Any?, private val delegate: EventConsumer?, private val dataEvent: Int) : Runnable {
        override fun run() {
            if (delegate != null) {
                // consume posts only ProfileViewModel instances, so this cast holds; the null
                // check covers a null data value.
                val profile = data as ProfileViewModel?
                if(profile != null){
                    infoView.let {
                        // The details block is shown if any one of these fields is present. For
                        // example, a profile with only a location still shows it.
                        val hasData = profile.lastActive != null||
                                !profile.company.isNullOrServer() ||
                                !profile.location.isNullOrServer() ||
                                !profile.language.isNullOrServer()
                        if(hasData){
                            it.visibility = View.VISIBLE
                        }else{
                            it.visibility = View.GONE
                        }
                    }

                    coverImage.let {

                        // Only cover's presence decides visibility here; a null cover collapses
                        // the cover image to GONE.
                        if(profile.cover!= null) {
                            it.visibility = View.VISIBLE
                        }else{
                            it.visibility = View.GONE
                        }



                    }
                    // The configuration is applied even when the block is hidden, so it is current
                    // if a later bind shows it.
                    infoView.setConfiguration(profile)

                    avatar.let {



                        // The avatar URL is in images; its letter is cleared to an empty string
                        // rather than null.
                        it.setImageUrl(profile.images)
                        it.setLetter("")


                    }


                    titleText.let {

                        // When the name is absent, the view is hidden but keeps its previous text
                        // rather than being cleared.
                        if(profile.profileName.isNotNullOrServer()) {
                            it.visibility = View.VISIBLE
                            it.text = profile.profileName
                        }else{
                            it.visibility = View.GONE
                        }
                    }

                    bodyText.let {

                        if(profile.profileDisplayName.isNotNullOrServer()) {
                            it.visibility = View.VISIBLE
                            it.text = profile.profileDisplayName

                        }else{
                            it.visibility = View.GONE
                        }


                    }

                    bioText.let {
                        if(profile.bio.isNotNullOrServer()) {
                            it.visibility = View.VISIBLE
                            it.text = profile.bio
                        }else{
                            it.visibility = View.GONE
                        }
                    }


                    statsView.let {
                        // The configuration is applied first, whatever visibility the check below
                        // settles on.
                        it.setConfiguration(profile)
                        // The stats row is shown only when the names and counts are present; if any
                        // one is missing, the whole row is hidden.
                        if(!(
                                    profile.profileName.isNullOrServer() ||
                                    profile.profileDisplayName.isNullOrServer() ||
                                    profile.following.isNullOrServer() ||
                                    profile.follower.isNullOrServer()
                        )){
                            it.visibility = View.VISIBLE
                        }else{
                            it.visibility = View.GONE
                        }
                    }

                }
            }
        }
    }

    override fun onGlobalLayout() {
        // The listener removes itself first, so it runs once. If height is still 0 then, no size
        // is sent and no later layout reports one.
        viewTreeObserver.removeOnGlobalLayoutListener(this)
        val width = this.width
        val height =  this.height

        if(height > 0) {
            // Subscribers get the header's pixel size, for example HeaderSize(1080, 540).
            publisher.produce(Action.HeaderSize(width,height))
        }
    }


    override fun subscribe(observer: Observer<Action>) {
        publisher.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<Action>) {
        publisher.unsubscribe(observer)
    }
}
