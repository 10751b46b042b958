/*
 * Shows option rows in a RecyclerView, each drawn either as a title row or as a switch row.
 * setItems replaces the whole backing list and redraws every row. getItemViewType maps each
 * entry's kind through kindToViewType, and onCreateViewHolder builds a title holder for view type
 * 1 and a switch holder for any other type. Each switch holder gets the shared optionEvents relay
 * for its selections.
 */
package adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.selection.Selection
import enums.kindToViewType
import entries.ListEntry
import feed.ui.SwitchViewHolder
import feed.ui.TitleViewHolder
import items.ValueItem
import ng.catchup.android.R

@SuppressLint("NotifyDataSetChanged")
class OptionAdapter(private val context: Context, private val optionEvents: IntentRelay<Selection>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = ArrayList<Any>()

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * show until setItems runs again; the full redraw is why the NotifyDataSetChanged lint is
     * suppressed.
     */
    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {

        // An entry that is neither a ValueItem nor a ListEntry yields -1.
        return when (val node = items[position]) {
            is ValueItem -> {
                // A missing identity or an unset view type (0) falls back to 1
                val identity = node.data
                val kind = if (identity == null || identity.kind == 0) 1
                    else identity.kind

                kindToViewType(kind)
            }
            is ListEntry -> { kindToViewType(node.viewType()) }
            else -> -1
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only view type 1 gets the header layout; every other value, including -1, gets the
        // switch layout wired to optionEvents.
        return if (viewType == 1)
            TitleViewHolder.create(LayoutInflater.from(context)
                .inflate(ng.catchup.android.R.layout.adapter_option_header, parent, false))
        else SwitchViewHolder.create(LayoutInflater.from(context)
            .inflate(ng.catchup.android.R.layout.adapter_option_item, parent, false),
            optionEvents)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (holder) {
            is TitleViewHolder -> holder.bind(items[position])
            is SwitchViewHolder -> holder.bind(items[position])
        }

    }

    /**
     * The id is the row's position, so an entry's id changes whenever setItems moves it to another
     * index.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Recycled title and switch holders are bound to null before reuse; other holder types only
     * get the base call.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        when (holder) {
            is TitleViewHolder -> holder.bind(null)
            is SwitchViewHolder -> holder.bind(null)
        }
    }
}
