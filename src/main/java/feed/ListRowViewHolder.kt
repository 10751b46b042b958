package feed

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.events.IntentRelay
import app.search.FeedAction
import app.user.viewmodel.SourceState
import ng.catchup.android.R

/**
 * A source row (layout adapter_source_select) of the onboarding and subscriptions lists. A tap
 * sends TapOnCardSource with the row's source. observerKey keeps the key of the observer FeedAdapter
 * registers on the item.
 */
class ListRowViewHolder(
    val context: Context,
    view: View,
    private val listener: IntentRelay<FeedAction>
) : RecyclerView.ViewHolder(view) {

    /**
     * Read when the row is tapped, so a tap before any item is set sends TapOnCardSource(null).
     */
    var item: SourceState? = null
    var selected = false
    var observerKey: String? = null
    /**
     * findViewById results are assigned to non-null properties, so a layout without layoutRow or
     * textTitle fails here at construction.
     */
    val layoutRow: LinearLayout = view.findViewById(R.id.layoutRow)
    private val titleView: TextView = view.findViewById(R.id.textTitle)

    init {
        layoutRow.setOnClickListener { listener.produce(FeedAction.TapOnCardSource(item)) }
    }

    /**
     * A null item or title clears the text. Selection comes only from the selected field, not from
     * the item.
     */
    fun bind() {
        titleView.text = item?.data?.title
        layoutRow.isSelected = selected
    }
}
