/*
 * Maps NavAction.LeftClick to NavEvent.LeftClicked, and every other action to FeedAction.Refresh.
 */
package app.navigation

import app.navigation.event.NavEvent
import app.search.FeedAction
import eventstream.ActionMapper
import ng.catchup.android.components.nav.intent.NavAction

object LeftClickMapper : ActionMapper {

  override fun invoke(action: Any): Any {
    return if (action is NavAction.LeftClick) NavEvent.LeftClicked else FeedAction.Refresh
  }
}
