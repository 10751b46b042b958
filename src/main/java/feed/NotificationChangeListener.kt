/*
 * Rebinds the given notification row whenever its observed object reports a change.
 */
package feed

import app.follow.ObjectChangeListener

class NotificationChangeListener(val holder: NotificationViewHolder) : ObjectChangeListener {

    override fun objectChanged(`object`: Any?) {
        holder.bind()
    }
}
