package feed

import app.follow.ObjectChangeListener

/**
 * Re-binds a source row when its source changes.
 */
class RowChangeListener(val holder: ListRowViewHolder) : ObjectChangeListener {

    /**
     * The sender is ignored. bind() re-reads holder.item and holder.selected.
     */
    override fun objectChanged(sender: Any?) {
        holder.bind()
    }
}
