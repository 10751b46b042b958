/*
 * Subscribes each connection's source to a new ConnectionObserver that forwards events, and keeps
 * the connection so disconnectAll can unsubscribe its observer later.
 */
package app.events

import eventstream.Observer
import eventstream.ResponseHandler

class ConnectionManager {
    val defaultName = ""
    companion object {
        val transformers = ArrayList<ResponseHandler>()
    }
    private val connections = ArrayList<BinderConnection<Any?>>()

    fun<Out> connect(connection : BinderConnection<Out>) : BinderConnection<Out>
    {
        // Any name already on the connection is replaced here; the observer passes this name to
        // the intercepting handlers.
        connection.name = defaultName
        var observer =  ConnectionObserver(connection as BinderConnection<Any?>)
        connection.observer = observer
        connection.from.subscribe(observer as Observer<Out>)
        connections.add(connection as BinderConnection<Any?>)

        return connection
    }

    fun disconnectAll()
    {
        for(connection in connections)
        {
            var observer = connection.observer
            observer?.let { connection.from.unsubscribe(it) }
        }
    }
}
