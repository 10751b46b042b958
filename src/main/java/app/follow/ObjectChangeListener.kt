/*
 * Callback for being told that something changed, given the possibly null sender.
 */
package app.follow

interface ObjectChangeListener {
    fun objectChanged(sender: Any?)
}
