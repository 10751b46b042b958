package app.mapping

import app.input.InputEvent
import eventstream.ActionMapper
import ng.catchup.android.components.input.intent.InputAction

/**
 * Maps a single input field's actions to input events: typed text, and the return key as Focus
 * (which submits). Anything else reads as Cleared.
 */
object InputActionMapper : ActionMapper {
    val instance: InputActionMapper get() = this

    override fun invoke(action: Any): Any =
        when (action) {
            is InputAction.Changed -> InputEvent.InputChanged(action.id, action.text)
            is InputAction.Cleared -> InputEvent.InputChanged(action.id, "")
            is InputAction.Next -> InputEvent.Focus
            else -> InputEvent.Cleared
        }
}
