/*
 * Four singleton states; because the class is sealed, a when over them needs no else branch.
 */
package app.ui.state

sealed class ViewState {
    object Idle : ViewState()
    object Loading : ViewState()
    object Empty : ViewState()
    object Failed : ViewState()
}
