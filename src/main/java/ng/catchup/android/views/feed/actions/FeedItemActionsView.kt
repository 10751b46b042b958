/*
 * The action row under a feed card: comment, like, save and share buttons that show a story's
 * counts and state and report taps. configure swaps in a new StoryItem, moves the change listener
 * from the old item to the new one, and refreshes the buttons through update. objectChanged
 * refreshes again when the item reports a change. Each tap is sent through the event relay as a
 * TapOnCardAction naming the tapped button's FeedActionType and the current item.
 */
package ng.catchup.android.views.feed.actions

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import app.events.IntentRelay
import app.follow.ObjectChangeListener
import app.search.FeedAction

import app.prompt.Styleables

import ng.catchup.android.R

import story.StoryItem

class FeedItemActionsView : FrameLayout, View.OnClickListener, ObjectChangeListener
{
    constructor(context: Context) : super(context)
    {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        val ta = context.obtainStyledAttributes(attrs, Styleables.FeedItemActionsView, 0, 0)
        ta.recycle()
        initialize()
    }

    private fun update()
    {
        val storyData = content?.storyData
        when(storyData)
        {
            // Without story data the whole row is hidden, and the buttons keep whatever they
            // showed before.
            null -> visibility = View.GONE
            else ->
            {
                visibility = View.VISIBLE
                commentAction?.setCount(storyData.commentCount)
                likeAction?.setCount(storyData.likeCount)
                // Missing reactions count as not liked and not saved.
                likeAction?.setActive(storyData.reactions?.liked ?: false)
                saveAction?.setActive(storyData.reactions?.saved ?: false)
                // The comment button is hidden whenever there is data, even though its count is
                // still updated just above.
                commentAction?.visibility = View.GONE
            }
        }
    }

    fun configure(content: StoryItem?, events: IntentRelay<FeedAction>?)
    {
        // The listener is removed from the old item using the id stored for it, before content and
        // listenerId are replaced.
        this.content?.removeListener(listenerId)
        this.content = content
        this.events = events
        update()
        // The listener is registered only after update, and listenerId becomes null when content
        // is null.
        listenerId = content?.addListener(this)
    }

    fun initialize()
    {
        layoutMain = LayoutInflater.from(context)
            .inflate(R.layout.component_feed_actions, this, false)
        addView(layoutMain, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })

        commentAction = layoutMain?.findViewById(R.id.commentAction)
        likeAction = layoutMain?.findViewById(R.id.likeAction)
        saveAction = layoutMain?.findViewById(R.id.saveAction)
        shareAction = layoutMain?.findViewById(R.id.shareAction)

        commentAction?.setOnClickListener(this)
        likeAction?.setOnClickListener(this)
        saveAction?.setOnClickListener(this)
        shareAction?.setOnClickListener(this)
    }

    // Only StoryItem senders are handled. The sender becomes the current content, and listenerId
    // stays the one returned when configure registered the listener.
    override fun objectChanged(sender: Any?)
    {
        when(sender)
        {
            is StoryItem ->
            {
                content = sender
                update()
            }
        }
    }

    override fun onClick(v: View?)
    {
        // Each branch compares v with a button, so only taps on these four buttons produce an
        // event. The event carries content even when it is null, and nothing is sent while events
        // is null.
        when (v)
        {
            commentAction -> events?.produce(FeedAction.TapOnCardAction(content, FeedActionType.Comment))
            likeAction -> events?.produce(FeedAction.TapOnCardAction(content, FeedActionType.Like))
            saveAction -> events?.produce(FeedAction.TapOnCardAction(content, FeedActionType.Save))
            shareAction -> events?.produce(FeedAction.TapOnCardAction(content, FeedActionType.Share))
        }
    }

    // This holds the id returned by addListener so the next configure can unregister from the
    // previous item.
    private var listenerId: String? = null
    private var commentAction: FeedActionButton? = null
    private var likeAction: FeedActionButton? = null
    private var saveAction: FeedActionButton? = null
    private var shareAction: FeedActionButton? = null
    private var layoutMain: View? = null
    private var events: IntentRelay<FeedAction>? = null
    private var content: StoryItem? = null
}
