/*
 * A singleton whose text form is the string kotlin.Unit.
 */
package app.core

object Unit {
    override fun toString() = "kotlin.Unit"
}
