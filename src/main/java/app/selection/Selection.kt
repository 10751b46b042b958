/*
 * Models a selection change: nothing, clear, or an item at a position.
 */
package app.selection

sealed class Selection {
    /**
     * Unlike Clear, this is a class, so separate instances are not equal.
     */
    class Nothing : Selection()
    object Clear : Selection()
    data class Select(val item: Any?, val position: Int) : Selection()
}
