/*
 * Turns selection events into SelectionAction values: a Select whose item is a ValueItem keeps
 * that item and its position, a Clear becomes Clear, and anything else is Ignored.
 */
package app.ui.actions

import app.selection.Selection
import items.ValueItem
import eventstream.ActionMapper as Mapper
import useraction.SelectionAction

/**
 * Maps selection events to user actions
 */
object ActionMapper : Mapper {
    override fun invoke(action: Any): Any = when {
        action is Selection.Select && action.item is ValueItem -> 
            SelectionAction.Select(action.item as ValueItem, action.position)
        action is Selection.Clear -> 
            SelectionAction.Clear
        else -> 
            SelectionAction.Ignored
    }
}
