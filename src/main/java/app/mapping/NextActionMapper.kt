package app.mapping

import app.input.Dismissal
import app.input.InputEvent
import eventstream.ActionMapper

/**
 * Maps the Next button's event to Focus, which checks and registers the typed name.
 */
object NextActionMapper : ActionMapper {
    val instance: NextActionMapper get() = this

    override fun invoke(action: Any): Any =
        when (action) {
            is Dismissal -> InputEvent.Focus
            else -> InputEvent.Cleared
        }
}
