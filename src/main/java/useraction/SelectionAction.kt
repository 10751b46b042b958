package useraction

import items.ValueItem

/**
 * What app.ui.actions.ActionMapper makes of a list selection: a tapped row with its position, a
 * cleared selection, or nothing to act on.
 */
sealed class SelectionAction {
    data class Select(val item: ValueItem, val position: Int) : SelectionAction()
    object Clear : SelectionAction()
    /**
     * Clear and Ignored carry no data, so one instance of each is shared.
     */
    object Ignored : SelectionAction()
}
