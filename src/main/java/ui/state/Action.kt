/*
 * Closed set of user actions: refresh, dismiss and select.
 */
package ui.state

sealed class Action {
    object Refresh : ui.state.Action()
    object Dismiss: ui.state.Action()
    object Select: ui.state.Action()
}
