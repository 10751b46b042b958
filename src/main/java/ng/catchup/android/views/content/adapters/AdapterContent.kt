/*
 * Feeds story items to a RecyclerView as fixed-width columns. configure copies the list into the
 * adapter's own list and redraws every row. onCreateViewHolder wraps each ContentColumnView in a
 * holder, and onBindViewHolder passes that position's item and the shared event relay to the
 * column.
 */
package ng.catchup.android.views.content.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.events.IntentRelay
import app.search.FeedAction

import ng.catchup.android.views.feed.header.ContentColumnView

import story.StoryItem

@SuppressLint("NotifyDataSetChanged")
class AdapterContent(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>()
{
    /**
     * The new items are copied into the adapter's own list, so later changes to the caller's list
     * do not affect the adapter. A null list leaves it empty.
     */
    fun configure(newitems: List<StoryItem>?, events: IntentRelay<FeedAction>?)
    {
        this.events = events
        items.clear()
        if (newitems != null) items.addAll(newitems)
        notifyDataSetChanged()
    }

    fun getItem(position: Int): StoryItem?
    {
        // An out-of-range position returns null instead of throwing.
        return if (position < 0 || position >= items.size) null else items[position]
    }

    override fun getItemId(position: Int): Long
    {
        // The id is the position itself, and -1 is returned for a position with no item.
        if (getItem(position) != null) return position.toLong()
        return -1
    }

    override fun getItemCount(): Int
    {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
    {
        val columnView = ContentColumnView(context)
        // The width is a fixed 315dp, converted with the system density. At densityDpi 420 that is
        // 2.625*315 = 826.875, which truncates to 826px. The height fills the row.
        val layoutParams = RecyclerView.LayoutParams((Resources.getSystem().displayMetrics.densityDpi / 160.0f * 315.0f).toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        // A 16dp gap follows each column, and the carousel's start padding matches it.
        layoutParams.marginEnd = (Resources.getSystem().displayMetrics.densityDpi / 160.0f * 16.0f).toInt()
        columnView.layoutParams = layoutParams
        return AdapterContentColumnHolder(columnView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
    {
        // Only column holders are bound; any other holder type is left untouched.
        when(holder)
        {
            is AdapterContentColumnHolder -> holder.view.configure(getItem(position), events)
        }
    }

    inner class AdapterContentColumnHolder(var view: ContentColumnView):
        RecyclerView.ViewHolder(view)

    val items: MutableList<StoryItem> = mutableListOf()
    var events: IntentRelay<FeedAction>? = null
}
