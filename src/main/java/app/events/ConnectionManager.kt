package app.events

import eventstream.Observer
import eventstream.ResponseHandler

/**
 * Owns the subscriptions it creates; the handler list is shared by every instance.
 */
class ConnectionManager {
    val defaultName = ""
    companion object {
        val transformers = ArrayList<ResponseHandler>()
    }
    private val connections = ArrayList<BinderConnection<Any?>>()

    fun<Out> connect(connection : BinderConnection<Out>) : BinderConnection<Out>
    {
        var c = connection
        // Every connection made here gets this manager's name, replacing the one passed in.
        c.name = defaultName
        var observer =  ConnectionObserver(c as BinderConnection<Any?>)
        c.observer = observer
        c.from.subscribe(observer as Observer<Out>)
        // Kept so disconnectAll can later unsubscribe each observer from its source.
        connections.add(c as BinderConnection<Any?>)

        return c
    }

    fun disconnectAll()
    {
        var e = connections
        for(connection in e)
        {
            // Only connections that went through connect have an observer.
            var observer = connection.observer
            observer?.let { connection.from.unsubscribe(it) }
        }
    }
}
