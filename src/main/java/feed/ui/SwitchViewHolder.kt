/*
 * Binds one settings-style row to either a ValueItem or a ListEntry, filling a title, an optional
 * status line and a trailing switch or arrow. bind stores the value and works out four things from
 * it: title, status, a kind number and an on/off flag. The kind then picks which trailing control
 * is visible. Clicks on the whole row and on the switch both send Selection.Select with the stored
 * item through the relay. Nothing is sent until bind has stored a non-null item.
 */
package feed.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.identified.Identified
import entries.ListEntry
import app.notification.NotificationOptionItem
import app.selection.Selection
import items.ValueItem
import ng.catchup.android.R

class SwitchViewHolder(view: View, private val listener: IntentRelay<Selection>) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(view: View, listener: IntentRelay<Selection>): SwitchViewHolder = SwitchViewHolder(view, listener)
    }

    /**
     * Last value passed to bind. Both click listeners read it when the click happens, so a
     * recycled holder reports its current item. While it is null, clicks send nothing.
     */
    private var item: Any? = null

    private val titleView: TextView = itemView.findViewById(R.id.textTitle)
    private val statusView: TextView = itemView.findViewById(R.id.textStatus)
    private val arrowView: ImageView = itemView.findViewById(R.id.imageArrow)
    private val switchView: SwitchCompat = itemView.findViewById(R.id.switchCompat)

    init {
        switchView.setOnClickListener {
            item?.apply {
                // bindingAdapterPosition is read at click time, so it can be
                // RecyclerView.NO_POSITION if the holder is not bound to an adapter position at
                // that moment.
                listener.produce(Selection.Select(this, bindingAdapterPosition))
            }
        }

        itemView.setOnClickListener {
            item?.apply {
                listener.produce(Selection.Select(this, bindingAdapterPosition))
            }
        }
    }

    fun bind(value: Any?) {
        item = value

        var title: String? = null
        var status: String? = null

        var type = 0
        var enabled = false

        when (item) {
            is ValueItem -> {
                val option = (item as ValueItem).data as Identified?

                title = option?.name
                status = option?.description
                // A missing option or a kind of 0 falls back to 1. No branch below matches 1, so
                // such rows keep whatever switch and arrow visibility the holder had before.
                type = option?.kind?.takeIf { it != 0 } ?: 1
                // Only a Boolean state counts. A missing or non-Boolean state shows the switch as
                // off.
                enabled = option?.state as? Boolean ?: false
            }
            is ListEntry -> {
                val option = (item as ListEntry).value as NotificationOptionItem?

                title = option?.title
                type = (item as ListEntry).kind()
                // On when every bit of value is also set in flags. For example, flags 0b110 with
                // value 0b010 gives 0b010, which is on, while value 0b001 gives 0, which is off. A
                // value of 0, including a missing option, always counts as on.
                enabled = (option?.flags ?: 0L) and (option?.value ?: 0L) == (option?.value ?: 0L)
            }
        }

        titleView.text = title
        statusView.text = status

        // ListEntry rows never set a status, so for them the status line is always hidden.
        statusView.visibility = if (!status.isNullOrEmpty()) View.VISIBLE else View.GONE

        // kinds are 1-based; 3 shows the switch, 4 the arrow, 5 neither, others leave the views as they are
        when (type) {
            3 -> {
                switchView.isChecked = enabled
                switchView.visibility = View.VISIBLE
                arrowView.visibility = View.GONE
            }
            4 -> {
                switchView.visibility = View.GONE
                arrowView.visibility = View.VISIBLE
            }
            5 -> {
                switchView.visibility = View.GONE
                arrowView.visibility = View.GONE
            }
        }
    }
}
