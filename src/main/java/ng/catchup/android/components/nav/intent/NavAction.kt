/*
 * Click events from a navigation bar's left or right side, with no payload.
 */
package ng.catchup.android.components.nav.intent

sealed class NavAction {
    object LeftClick : NavAction()
    object RightClick : NavAction()
}
