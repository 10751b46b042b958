/*
 * Pairs an optional UI state with an optional one-off view effect, and either may be null.
 */
package app.viewmodel

data class UpdateViewModel(
    val state: UiState? = null,
    @JvmField
    val effect: ViewEffect? = null
)
