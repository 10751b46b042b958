/*
 * Carries either a state or an effect; the model sets exactly one.
 */
package ng.catchup.android.components.selection.model

data class SelectionViewModel(
    val state: SelectionState? = null,
    val effect: SelectionEffect? = null,
)
