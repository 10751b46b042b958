/*
 * Forwards each non-null event to the connection's consumer; null events are dropped. An
 * intercepting connection first runs the event through the shared ConnectionManager.transformers
 * handlers, and the connection's own transformer runs after that.
 */
package app.events

import eventstream.Observer

class ConnectionObserver(private val connection : BinderConnection<Any?>) : Observer<Any?> {
    override fun onEvent(event: Any?) {
        if(event != null)
        {
            var evt = event
            // Registered handlers may replace the event when the connection intercepts
            if(connection.intercept)
            {
                val list = ConnectionManager.transformers
                var name = connection.name
                // Each handler gets the original event, not the previous replacement, so a later
                // non-null result overrides an earlier one instead of building on it.
                for(handler in list)
                {
                    val replacement = handler(name, event)
                    if(replacement != null)
                    {
                        evt = replacement
                    }
                }
            }
            val transformer = connection.transformer as ((Any?) -> Any?)?
            if(transformer != null)
            {
                val transformed = transformer(evt)
                // A null result keeps the current event rather than dropping it.
                if(transformed != null)
                {
                    evt = transformed
                }
            }
            connection.to.consume(evt)
        }
    }
}
