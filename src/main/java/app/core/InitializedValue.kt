/*
 * A Lazy whose value is already set, so isInitialized is always true.
 */
package app.core

import java.io.Serializable

internal class InitializedValue<out T>(override val value: T) : Lazy<T>, Serializable {
    override fun isInitialized(): Boolean = true
    override fun toString(): String = value.toString()
}
