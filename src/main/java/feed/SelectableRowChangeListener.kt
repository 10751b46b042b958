package feed

import app.follow.ObjectChangeListener

/**
 * Re-binds a topic row when its topic changes.
 */
class SelectableRowChangeListener(val holder: SelectableRowViewHolder) : ObjectChangeListener {

    /**
     * The sender is ignored. bind() re-reads holder.item and holder.selected.
     */
    override fun objectChanged(sender: Any?) {
        holder.bind()
    }
}
