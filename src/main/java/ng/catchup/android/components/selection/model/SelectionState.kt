/*
 * Snapshot of the selected items plus a loading flag; active means at least one item is selected.
 */
package ng.catchup.android.components.selection.model

data class SelectionState(
    val selections: List<Any>,
    val isLoading: Boolean = false
) {

    fun getCount(): Int {
        return selections.size
    }

    val active: Boolean
        get() = selections.isNotEmpty()
}
