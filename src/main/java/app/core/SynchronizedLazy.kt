package app.core

import shared.Globals
import java.io.Serializable

internal class SynchronizedLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile
    private var cached: Any? = Globals.UNINITIALIZED

    private val lock get() = this

    override val value: T
        get() {
            // The volatile read skips locking once a value has been cached.
            val v = cached
            if (v !== Globals.UNINITIALIZED) {
                @Suppress("UNCHECKED_CAST")
                return v as T
            }

            return synchronized(lock) {
                // Another thread may have set the value while this one waited for the lock
                val v1 = cached
                if (v1 !== Globals.UNINITIALIZED) {
                    @Suppress("UNCHECKED_CAST")
                    (v1 as T)
                } else {
                    // If the initializer throws, nothing is cached and the next read runs it
                    // again.
                    val typedValue = initializer!!()
                    cached = typedValue
                    // Dropping the initializer releases whatever it captured.
                    initializer = null
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cached !== Globals.UNINITIALIZED

    override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

    /**
     * Serialization forces initialization and writes an InitializedValue.
     */
    private fun writeReplace(): Any = InitializedValue(value)
}
