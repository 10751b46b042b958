/*
 * Requests to set an input field's left or right icon, given as an Int.
 */
package ng.catchup.android.components.input.intent

sealed class InputIntent {
    data class LeftIcon(val icon: Int) : InputIntent()
    data class RightIcon(val icon: Int) : InputIntent()
}
