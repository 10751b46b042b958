/*
 * Holds two values as a serializable data class that prints as (first, second).
 */
package app.core

import java.io.Serializable

internal data class Pair<out A, out B>(
    val first: A,
    val second: B
) : Serializable {

    override fun toString(): String = "($first, $second)"

}
