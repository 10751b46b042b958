/*
 * Input-field events, each subclass carrying its own payload.
 */
package ng.catchup.android.components.input.intent

sealed class InputAction {
    /**
     * Declared outside the constructors, so data-class equals ignores it, and the Cleared
     * singleton has only one id.
     */
    var id = 0

    object Cleared : InputAction()
    data class Changed(val text: String) : InputAction()
    data class Next(val actionId: Int) : InputAction()
    data class Focus(val hasFocus: Boolean) : InputAction()
    data class PasswordVisibility(val visible: Boolean) : InputAction()
}
