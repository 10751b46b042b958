/*
 * Shows a horizontally scrolling row of story cards that hides itself when there is nothing to
 * show. initialize builds an AdapterContent and a horizontal LinearLayoutManager and hands both to
 * a RecyclerView that fills this view. configure passes the list and event relay on to the
 * adapter, which creates and binds one column per item.
 */
package ng.catchup.android.views.content

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.events.IntentRelay
import app.search.FeedAction

import app.prompt.Styleables

import ng.catchup.android.views.content.adapters.AdapterContent

import story.StoryItem

class ContentCarouselView : FrameLayout
{
    constructor(context: Context) : super(context)
    {
        initialize()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        // The attributes are obtained and recycled straight away; no value is read from them.
        val ta = context.obtainStyledAttributes(attrs, Styleables.ContentCarouselView, 0, 0)
        ta.recycle()
        initialize()
    }

    // A null or empty list clears the adapter, dropping both the items and the relay, and
    // collapses the view with GONE. Any other list is shown.
    fun configure(items: List<StoryItem>?, events: IntentRelay<FeedAction>?)
    {
        if(items.isNullOrEmpty())
        {
            adapterContent.configure(null, null)
            visibility = View.GONE
        }
        else
        {
            adapterContent.configure(items, events)
            visibility = View.VISIBLE
        }
    }

    fun initialize()
    {
        adapterContent = AdapterContent(context)
        layoutManagerCarousel = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false)

        recyclerView = RecyclerView(context).apply {
            itemAnimator = DefaultItemAnimator()
            layoutManager = layoutManagerCarousel
            adapter = adapterContent
            // Turning this off stops the row from passing scroll distances up to a parent that
            // supports nested scrolling.
            isNestedScrollingEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            // With clipToPadding off, cards still draw inside the start padding while scrolling,
            // so the padding only offsets the first card.
            clipToPadding = false
            // Converts 16dp to pixels from the system display metrics, not the context's. For
            // example, densityDpi 480 gives 480/160*16 = 48px.
            setPadding((Resources.getSystem().displayMetrics.densityDpi / 160.0f * 16.0f).toInt(), 0, 0, 0)
        }

        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.START or Gravity.TOP
        })
    }

    private var recyclerView: RecyclerView? = null
    private lateinit var adapterContent: AdapterContent
    private lateinit var layoutManagerCarousel: LinearLayoutManager
}
