/*
 * Shows a topic header with a title, description, follower count and follow button, and reports
 * its measured size and follow taps as FeedAction values on an event relay. initialize inflates
 * the layout, binds the child views and registers a one-time global layout listener that records
 * the width and height. configure moves the change listener from the old TagState to the new one
 * and refreshes the labels. objectChanged refreshes them again when the topic reports a change.
 * The size is sent from both configure and onGlobalLayout, so it reaches the relay whichever of
 * the two happens second.
 */
package ng.catchup.android.views.topic

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import app.events.IntentRelay
import app.follow.TagState
import app.follow.ObjectChangeListener
import app.search.FeedAction
import app.tags.model.TagItem
import app.util.AppSetup
import app.prompt.Styleables
import ng.catchup.android.R
import ng.catchup.android.components.BasicButton

class TopicFeedHeaderView : FrameLayout,
                            ViewTreeObserver.OnGlobalLayoutListener,
                            View.OnClickListener,
                            ObjectChangeListener {
    private var topic       : TagState?     = null
    private var events      : IntentRelay<FeedAction>? = null
    /**
     * Id returned by addListener, kept so the next configure can remove this view from the topic
     * it is leaving.
     */
    private var listenerId  : String?               = null

    /**
     * Zero means not yet measured, and sendSizes sends nothing until the first layout sets a
     * height.
     */
    private var viewHeight  = 0
    private var viewWidth   = 0

    private var textTitle       : TextView?         = null
    private var textInfo           : TextView?         = null
    private var textFollowerCount   : TextView?         = null
    private var textFollowerText    : TextView?         = null

    private var buttonAction       : BasicButton?      = null

    /**
     * Builds the same child views as the XML constructor.
     */
    constructor (context: Context) : super (context) {
        initialize ()
    }

    constructor (context: Context, attrs: AttributeSet) : super (context, attrs) {
        val a = context.obtainStyledAttributes (attrs, Styleables.TopicFeedHeaderView, 0, 0)
        a.recycle ()

        initialize ()
    }

    private fun initialize () {
        val inflater : LayoutInflater = LayoutInflater.from (context)
        // Inflated with attachToRoot false so that the layout params below apply when it is added.
        val view                = inflater.inflate (R.layout.component_topic_header, this, false)
        val layoutParams        = LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams.gravity    = (Gravity.TOP or Gravity.CENTER_HORIZONTAL)

        addView (view, layoutParams)
        textTitle               = view.findViewById (R.id.textTopicHeaderTitle)
        textInfo                = view.findViewById (R.id.textTopicHeaderInfo)
        textFollowerCount       = view.findViewById (R.id.textHeaderFollowerCount)
        textFollowerText        = view.findViewById (R.id.textHeaderFollowerText)

        buttonAction            = view.findViewById (R.id.buttonHeaderAction)
        buttonAction?.setOnClickListener (this)

        requestMeasurement ()
    }

    private fun requestMeasurement () {
        val vto = this.viewTreeObserver
        // A dead observer cannot take listeners, so in that case the size would never be reported.
        if (vto.isAlive) {
            vto.addOnGlobalLayoutListener (this)
        }
    }

    private fun sendSizes () {
        // This also does nothing while events is null, since produce is reached through a safe
        // call.
        if (viewHeight > 0) {
            events?.produce (FeedAction.HeaderSize (viewWidth, viewHeight))
        }
    }

    private fun update () {
        // Null data gives a null model, which clears the title and hides the description.
        val model = topic?.data as TagItem?

        textTitle?.text         = model?.title
        textInfo?.text           = model?.description
        textInfo?.visibility    = if (TextUtils.isEmpty (model?.description))
                                  GONE else VISIBLE

        // Example: a count of 1 picks "follower", while 0, 2 or a missing model pick "followers".
        val followerCount       = model?.subscriberCount ?: 0L
        textFollowerCount?.text = AppSetup.formatCount (followerCount)
        textFollowerText?.text  = context.getString (if (followerCount == 1L) R.string.follower
                                                    else R.string.followers)

        // A missing model and a false isSubscribed both show the follow label.
        buttonAction?.setText(context.getString (if (model?.isSubscribed == true) R.string.following
                                                    else R.string.follow))
    }

    fun configure (topic: TagState?, events: IntentRelay<FeedAction>?) {
        // The listener is removed from the topic set by an earlier call.
        this.topic?.removeListener (listenerId)
        this.events                 = events
        this.topic                  = topic
        // Returns when topic or its data is null, after both topic and events are stored; the data
        // must be a TagItem or the cast throws.
        topic?.data?.let   { it as TagItem } ?:    return
        update ()
        listenerId  = topic.addListener (this)
        // Reports the size here in case layout already ran before this call.
        sendSizes ()
    }

    override fun objectChanged (obj: Any?) {
        // Non-TagState objects are ignored. The view's tag is overwritten with the changed
        // object before the labels refresh.
        tag = obj as? TagState ?:
              return

        // update reads the stored topic, not obj.
        update ()
    }

    override fun onGlobalLayout () {
        // Removing the listener on its first call means only the first layout's size is recorded,
        // and later resizes are not reported.
        viewTreeObserver.removeOnGlobalLayoutListener (this)

        viewHeight      = height
        viewWidth       = width
        sendSizes ()
    }

    override fun onClick (view: View?) {
        when (view) {
            // Sends the topic as it is at tap time, which may be null after configure was given
            // null.
            buttonAction    -> events?.produce (FeedAction.TapOnFollow (item = topic))
        }
    }
}
