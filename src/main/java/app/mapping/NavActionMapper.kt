package app.mapping

import app.input.InputEvent
import eventstream.ActionMapper
import ng.catchup.android.components.nav.intent.NavAction

/**
 * Maps nav bar clicks to input events: the right text (Skip) submits without a name.
 */
object NavActionMapper : ActionMapper {
    val instance: NavActionMapper get() = this

    override fun invoke(action: Any): Any =
        when (action) {
            is NavAction.RightClick -> InputEvent.Submit
            else -> InputEvent.Cleared
        }
}
