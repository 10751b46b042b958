package feed.presenter

import app.events.BinderConnection
import app.events.ConnectionManager
import eventstream.ActionMapper
import eventstream.EventConsumer
import eventstream.EventSource

/**
 * Builds a connection as the presenters here name its ends: the events of [from] go through
 * [reducer] to [to] (the presenter's events reach the feed model this way).
 */
internal fun <Out> BinderConnection(reducer: ActionMapper?, from: EventSource<Out>, to: EventConsumer): BinderConnection<Out> =
    BinderConnection(from, to, reducer)

/**
 * Connects [connection] through this manager.
 */
internal operator fun ConnectionManager.plusAssign(connection: BinderConnection<*>) {
    // Lets presenters write manager += connection. The reducer-first builder above reorders its
    // arguments to the constructor's (from, to, reducer).
    connect(connection)
}
