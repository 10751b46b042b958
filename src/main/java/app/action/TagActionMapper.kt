/*
 * Turns an action into a view state: Action.Save gives Closed, and any other value, of any type,
 * gives Dismissed.
 */
package app.action

import app.tags.contract.Action
import app.tags.contract.ViewState

class TagActionMapper : eventstream.ActionMapper {

    companion object {

        val instance = TagActionMapper()
    }

    override fun invoke(action: Any): Any {
        return if (action is Action.Save) {
            ViewState.Closed
        } else {
            ViewState.Dismissed
        }
    }
}
