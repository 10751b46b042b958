/*
 * Two header taps a listener can receive: left or right side.
 */
package ng.catchup.android.components.header.intent

sealed class HeaderAction {
    object LeftClick : HeaderAction()
    object RightClick : HeaderAction()
}
