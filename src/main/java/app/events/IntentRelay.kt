/*
 * Broadcasts produced values to subscribed observers on one background thread. produce queues
 * delivery on a lazily created single-thread executor, so listeners run off the caller's thread
 * and in the order the values were produced; destroy stops the executor and removes all listeners.
 */
package app.events

import eventstream.EventSource
import eventstream.Observer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

open class IntentRelay<IntentType> : EventSource<IntentType> {
    /**
     * Copy-on-write lets observers subscribe or unsubscribe while the worker is iterating, because
     * each delivery walks a snapshot of the list.
     */
    private var listeners: MutableList<Observer<IntentType>> = CopyOnWriteArrayList()
    private val executor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    private fun callListeners(data: IntentType) {
        for (listener in listeners) {
            listener.onEvent(data)
        }
    }

    open fun destroy()
    {
        executor.shutdown()
        listeners.clear()
    }

    override fun subscribe(observer: Observer<IntentType>) {
        if(!listeners.contains(observer)) {
            listeners.add(observer)
        }
    }

    override fun unsubscribe(observer: Observer<IntentType>)
    {
        if(listeners.contains(observer)) {
            listeners.remove(observer)
        }
    }

    fun produce(data: IntentType) {
        // After destroy the executor rejects new work, and the exception is swallowed, so produce
        // drops the value without any sign.
        try {
            executor.execute {
                callListeners(data)
            }
        } catch (ignored: Exception) {}

    }

}
