package app.events

import eventstream.Observer

class ConnectionObserver(private val connection : BinderConnection<Any?>) : Observer<Any?> {
    override fun onEvent(event: Any?) {
        // Null events are dropped and never reach the consumer.
        if(event != null)
        {
            val a = connection
            var evt = event
            // Registered handlers may replace the event when the connection intercepts
            if(a.intercept)
            {
                val list = ConnectionManager.transformers
                var link = a.name
                for(l in list)
                {
                    // Each handler gets the original event, not the previous handler's result, so
                    // the last non-null result wins.
                    val er = l(link, event)
                    if(er != null)
                    {
                        evt = er
                    }
                }
            }
            val tx = a.transformer as ((Any?) -> Any?)?
            if(tx != null)
            {
                val x = tx(evt)
                // A null result from the transformer keeps the event as it was.
                if(x != null)
                {
                    evt = x
                }
            }
            a.to.consume(evt)
        }
    }
}
