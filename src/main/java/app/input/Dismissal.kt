/*
 * Sealed result type with one singleton case, Dismissed.
 */
package app.input

sealed class Dismissal {
    object Dismissed : Dismissal()
}
