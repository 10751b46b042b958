/*
 * Singleton ActionMapper that turns a NavAction.LeftClick into Action.Dismiss and every other
 * input, of any type, into Action.Select.
 */
package app.nav

import eventstream.ActionMapper
import ng.catchup.android.components.nav.intent.NavAction
import ui.state.Action

object LeftClickMapper : ActionMapper {
    override fun invoke(action: Any): Any {
        return if (action is NavAction.LeftClick) Action.Dismiss else Action.Select
    }

    val instance: LeftClickMapper get() = this
}
