/*
 * Holds one row of the selection list: it inflates adapter_tag_item, keeps the bound item and
 * reports a tap on the row as SelectionAction.Select through the optional relay. configure stores
 * the item and sets the title. The click listener reads that stored item, so a row tapped before
 * configure, or bound to null, sends nothing.
 */
package ng.catchup.android.components.selection.adapters.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import article.ArticleData
import app.events.IntentRelay
import app.follow.TagState
import app.user.viewmodel.SourceState
import app.tags.model.TagItem
import ng.catchup.android.R
import ng.catchup.android.components.selection.intent.SelectionAction

class AdapterSelectionHolder(
    view: View,
    events: IntentRelay<SelectionAction>?
) : RecyclerView.ViewHolder(view) {

    private var item: Any? = null
    private var layoutRow: LinearLayout = view.findViewById(R.id.layoutRow)
    private var textTitle: TextView = view.findViewById(R.id.textTitle)
    private var imageClose: ImageView = view.findViewById(R.id.imageClose)


    init {
        view.setOnClickListener {
            if (item != null) {
                events?.produce(SelectionAction.Select(item!!))
            }
        }
    }

    companion object {
        /**
         * attachToRoot is false because RecyclerView adds the row view to its parent itself.
         */
        fun instance(
            context: Context,
            parent: ViewGroup,
            events: IntentRelay<SelectionAction>?
        ): AdapterSelectionHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.adapter_tag_item,
                parent,
                false
            )

            return AdapterSelectionHolder(view,events)
        }
    }

    fun configure(
        item: Any?,
        showCloseIcon: Boolean = true,
    ) {

        this.item = item
        // Only TagState and SourceState produce a title; any other item, including
        // null, clears the text so a recycled row shows no old title.
        if (item is TagState){
            // The cast is to a nullable type, so a null model gives a null title, but a model of
            // another type throws ClassCastException.
            textTitle.text = (item.model as TagItem?)?.title

        }else if (item is SourceState){
            textTitle.text = (item.model as ArticleData?)?.title

        }else{
            textTitle.text = ""
        }

    }
}
