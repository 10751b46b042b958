/*
 * Maps selection changes back to search actions: an added item becomes SelectItem, a removed one
 * becomes DeselectItem, and anything else becomes Refresh.
 */
package app.selection.mapping

import app.search.SearchAction
import eventstream.ActionMapper
import ng.catchup.android.components.selection.intent.SelectionAction

internal object SelectionAddedMapper: ActionMapper {
    val instance: SelectionAddedMapper get() = this


    override operator fun invoke(action: Any) = when(action) {
        is SelectionAction.SelectionAdded -> SearchAction.SelectItem(action.item)
        is SelectionAction.SelectionRemoved -> SearchAction.DeselectItem(action.item)
        else -> SearchAction.Refresh
    }

}
