/*
 * Binds a header row's single text view to the same two item types the switch row accepts. It
 * shows the option's name for a ValueItem and its title for a ListEntry.
 */
package feed.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.identified.Identified
import entries.ListEntry
import app.notification.NotificationOptionItem
import items.ValueItem
import ng.catchup.android.R

class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(view: View): TitleViewHolder = TitleViewHolder(view)
    }

    private val titleView: TextView = itemView.findViewById(R.id.textTitle)

    fun bind(item: Any?) {

        // Any other type, including null, leaves the text from the previous binding in place.
        when (item) {
            is ValueItem -> {
                val option = item.data as Identified?

                titleView.text = option?.name
            }
            is ListEntry -> {
                val option = item.value as NotificationOptionItem?

                titleView.text = option?.title
            }
        }


    }

}
