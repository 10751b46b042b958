package adbase

import java.util.UUID

/**
 * One ad slot of a feed, known by key. It holds the ad once loaded (checkAd decides what may be
 * held) and tells its subscribers each time the ad changes.
 */
abstract class AdItemBase<T>(val key: String, target: T?) {

    private val listeners = LinkedHashMap<String, () -> Unit>()

    var ad: T? = null
        set(value) {
            field = checkAd(value)
            // Iterates over a copy, so a listener may subscribe or unsubscribe during
            // notification.
            for (listener in listeners.values.toList()) {
                listener()
            }
        }

    init {
        // Goes through the setter, so checkAd also filters the initial ad.
        ad = target
    }

    open fun checkAd(target: T?): T? = target

    /**
     * Returns the id to unsubscribe with.
     */
    fun subscribe(listener: () -> Unit): String {
        val id = UUID.randomUUID().toString()
        listeners[id] = listener
        return id
    }

    fun unsubscribe(id: String?) {
        listeners.remove(id)
    }
}
