/*
 * Turns selection actions into selection intents: Select becomes DeselectItem for the same item,
 * Submit stays Submit, and any other action gives Idle.
 */
package app.selection.mapping

import eventstream.ActionMapper
import ng.catchup.android.components.selection.intent.SelectionAction
import ng.catchup.android.components.selection.intent.SelectionIntent

internal object DeselectActionMapper: ActionMapper {
    val instance: DeselectActionMapper get() = this


    override operator fun invoke(action: Any) = when (action) {
        is SelectionAction.Select -> SelectionIntent.DeselectItem(action.item)
        is SelectionAction.Submit -> SelectionIntent.Submit
        else -> SelectionIntent.Idle
    }

}
