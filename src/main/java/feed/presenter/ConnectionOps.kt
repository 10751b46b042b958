package feed.presenter

import app.events.BinderConnection
import app.events.ConnectionManager
import eventstream.ActionMapper
import eventstream.Consumer2
import eventstream.EventSource

/**
 * Builds a connection as the presenters here name its ends: the events of [target] go through
 * [reducer] to [source] (the presenter's events reach the feed model this way).
 */
internal fun <Out> BinderConnection(reducer: ActionMapper?, target: EventSource<Out>, source: Consumer2): BinderConnection<Out> =
    BinderConnection(target, source, reducer)

/**
 * Connects [connection] through this manager.
 */
internal operator fun ConnectionManager.plusAssign(connection: BinderConnection<*>) {
    connect(connection)
}
