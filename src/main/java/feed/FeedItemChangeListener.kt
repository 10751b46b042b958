package feed

import app.follow.ObjectChangeListener

/**
 * Re-binds the whole holder on any change. The changed object itself is ignored, since bind()
 * re-reads holder.item.
 */
class FeedItemChangeListener(val holder: FeedItemViewHolder2) : ObjectChangeListener {

    override fun objectChanged(`object`: Any?) {
        holder.bind()
    }
}
