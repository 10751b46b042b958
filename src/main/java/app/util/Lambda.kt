package app.util

import java.io.Serializable

/**
 * The base class for anonymous function objects with fixed parameter count.
 *
 * @see [ArityFunction]
 */
abstract class Lambda<R>(override val arity: Int) : ArityFunction<R>, Serializable {
    /**
     * Rendering goes through the reflection bridge's factory rather than the default object
     * string.
     */
    override fun toString(): String {
        return ReflectionBridge.factory.renderLambdaToString(this)
    }
}
