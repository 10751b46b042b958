/*
 * Backs a RecyclerView with a mutable list of items of any type, creating an
 * AdapterSelectionHolder for each row and binding each position's item into it. setList swaps the
 * contents without notifying, so callers must follow it with update; updateList swaps and redraws
 * in one call.
 */
package ng.catchup.android.components.selection.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import ng.catchup.android.components.selection.adapters.holder.AdapterSelectionHolder
import ng.catchup.android.components.selection.intent.SelectionAction

@SuppressLint("NotifyDataSetChanged")
class AdapterSelection(
    private val context: Context,
    private val events: IntentRelay<SelectionAction>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    var selection = mutableListOf<Any>()

    fun getItem(position: Int): Any? {
        // A position outside the list returns null instead of throwing, and the holder then shows
        // an empty title.
        return if (position in selection.indices) selection[position] else null
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as AdapterSelectionHolder).configure(getItem(position))
    }

    fun setList(list: List<Any>) {
        selection.clear()
        selection.addAll(list)
    }

    fun updateList(list: List<Any>) {
        selection.clear()
        selection.addAll(list)
        notifyDataSetChanged()

    }


    override fun getItemCount() = selection.size

    /**
     * Ids are just positions, so an item's id changes when earlier items are removved; -1 means no
     * item there.
     */
    override fun getItemId(position: Int): Long {
        return if (getItem(position) != null) {
            position.toLong()
        } else {
            -1
        }
    }

    fun isEmpty(): Boolean {
        return itemCount == 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AdapterSelectionHolder.instance(context, parent, events)
    }

    fun update() {
        notifyDataSetChanged()

    }
}
