package app.events

import eventstream.ActionMapper
import eventstream.Consumer2
import eventstream.EventSource

data class BinderConnection<Out> (val from : EventSource<Out>, val to : Consumer2, val transformer : ActionMapper? = null, var intercept : Boolean = false, var name : String = "") {
    /**
     * Set by ConnectionManager.connect; stays null otherwise.
     */
    var observer : ConnectionObserver? = null
}
