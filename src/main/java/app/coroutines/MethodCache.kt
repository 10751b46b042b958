/*
 * Keeps one shared, mutable slot holding a set of three reflected methods, any of which may be
 * null.
 */
package app.coroutines

import java.lang.reflect.Method

object MethodCache {
    class MethodSet(
        @JvmField val resumeMethod: Method?,
        @JvmField val invokeMethod: Method?,
        @JvmField val createMethod: Method?,
    )

    @JvmField
    val EMPTY = MethodSet(null, null, null)

    /**
     * Starts null, so null here differs from holding EMPTY.
     */
    @JvmField
    var cache: MethodSet? = null

}
