/*
 * Five singleton states; because the class is sealed, a when over them needs no else branch.
 */
package app.ui.state

sealed class ContentState {
    object Ready : ContentState()
    object Error : ContentState()
    object Hidden : ContentState()
    object Pending : ContentState()
    object Closed : ContentState()
}
