/*
 * Turns Selection actions into NavEvents: Clear maps to Clear, a Select of a ListEntry maps to
 * Select with its position, a Select of anything else maps to Unit, and all other actions map to
 * None.
 */
package app.navigation

import app.list.ListEntry
import app.navigation.event.NavEvent
import app.selection.Selection
import eventstream.ActionMapper

object NavActionMapper : ActionMapper {

  override fun invoke(action: Any): Any {
    return when (action) {
      is Selection.Clear -> NavEvent.Clear
      is Selection.Select -> when (action.item) {
        is ListEntry -> NavEvent.Select(action.item, action.position)
        else -> Unit
      }
      else -> NavEvent.None
    }
  }
}
