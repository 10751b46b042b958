/*
 * Singleton ActionMapper that turns Outcome.Loaded into Action.Refresh, Outcome.Failed into
 * Action.Dismiss, and any other input into Action.Select.
 */
package app.nav

import eventstream.ActionMapper
import ui.state.Action
import ui.state.Outcome

object NavActionMapper : ActionMapper {
    val instance: NavActionMapper get() = this

    override fun invoke(action: Any): Any {
        return when {
            action is Outcome.Loaded -> Action.Refresh
            action is Outcome.Failed -> Action.Dismiss
            else -> Action.Select
        }
    }
}
