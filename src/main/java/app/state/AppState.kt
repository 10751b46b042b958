package app.state

import app.follow.ObjectChangeListener
import java.util.UUID

/**
 * The shared model holder (state.AppState) with the names the feed's wrappers use: the model is
 * read as value, model or item, and views listen to it through ObjectChangeListener.
 */
abstract class AppState<T>(id: String, value: T?) : state.AppState<T>(id, value) {

    /**
     * Keyed by a random UUID, so one listener can be added twice and each key removes one entry.
     * Notification follows insertion order.
     */
    private val listeners = LinkedHashMap<String, ObjectChangeListener>()

    var value: T?
        get() = data
        set(v) { data = v }

    val model: T? get() = data

    val item: T? get() = data

    /** Subclasses override one of castModel / castValue. */
    open fun castModel(obj: Any?): T? = null

    /**
     * By default this defers to castModel, so overriding either one is enough.
     */
    open fun castValue(value: Any?): T? = castModel(value)

    override fun cast(value: Any?): T? = castValue(value)

    /** Returns the key to remove the listener with. */
    fun addListener(listener: ObjectChangeListener): String {
        val key = UUID.randomUUID().toString()
        synchronized(listeners) { listeners[key] = listener }
        return key
    }

    /**
     * A null or unknown key removes nothing.
     */
    fun removeListener(key: String?) {
        synchronized(listeners) { listeners.remove(key) }
    }

    fun subscribe(listener: ObjectChangeListener): String = addListener(listener)

    fun unsubscribe(key: String?) = removeListener(key)

    fun addObserver(listener: ObjectChangeListener): String = addListener(listener)

    fun removeObserver(key: String?) = removeListener(key)

    override fun notifyChanged() {
        // The listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners while it is being notified.
        val current = synchronized(listeners) { listeners.values.toList() }
        current.forEach { it.objectChanged(this) }
    }
}
