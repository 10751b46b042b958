package app.util.exception

import java.lang.reflect.Method
import app.random.Random2
import app.random.ThreadLocalRandom2

/**
 * Adds suppressed exceptions to a [Throwable] through reflection.
 */
open class ThrowableSuppressor {
    /**
     * Add suppression between exceptions.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Does nothing when the lookup found no matching method, because the call is null-safe.
        SuppressedMethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Creates the default [Random2] instance.
     */
    open fun createImplementation(): Random2 {
        return ThreadLocalRandom2()
    }

    /**
     * Looks up the reflective method once, when the object is first used, so later calls skip the
     * search.
     */
    object SuppressedMethodCache {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            // Class.methods lists only public methods, including inherited ones.
            val throwableMethods = Throwable::class.java.methods
            var addSuppressed: Method? = null
            var getSuppressed: Method? = null
            for (method in throwableMethods) {
                val containsAddSuppressed: Boolean = method.getName() == "addSuppressed" && run {
                    val params: Array<Class<*>> = method.getParameterTypes()
                    // Matches only the single-argument overload whose parameter is exactly
                    // Throwable, not a subtype.
                    params.size == 1 && params.get(0) === Throwable::class.java
                }
                if (containsAddSuppressed) {
                    addSuppressed = method
                }
                val containsGetSuppressed: Boolean = method.getName() == "getSuppressed"
                if (containsGetSuppressed) {
                    getSuppressed = method
                }
                // getSuppressed is never exposed. It only lets the loop stop early once both names
                // have been seen.
                if (addSuppressed != null && getSuppressed != null) {
                    break
                }
            }
            // Stays null when no matching method exists on this runtime.
            addSuppressedMethod = addSuppressed
        }
    }
}
