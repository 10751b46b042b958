/*
 * Sealed set of input events, where only InputChanged carries data: an id and text.
 */
package app.input

sealed class InputEvent {

    data class InputChanged(
        val id: Int, val text: String) : InputEvent()

    object Focus : InputEvent()

    object Submit : InputEvent()

    object Cleared : InputEvent()

}
