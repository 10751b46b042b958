/*
 * Describes one link from an event source to a consumer, with an optional mapper, an intercept
 * flag and its observer.
 */
package app.events

import eventstream.ActionMapper
import eventstream.EventConsumer
import eventstream.EventSource

data class BinderConnection<Out> (val from : EventSource<Out>, val to : EventConsumer, val transformer : ActionMapper? = null, var intercept : Boolean = false, var name : String = "") {
    var observer : ConnectionObserver? = null
}
