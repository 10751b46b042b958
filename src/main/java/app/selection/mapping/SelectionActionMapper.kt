/*
 * Turns feed taps into selection intents, passing the tapped source, tag or item list through
 * unchanged; any other action maps to Idle.
 */
package app.selection.mapping

import app.search.FeedAction
import eventstream.ActionMapper
import ng.catchup.android.components.selection.intent.SelectionIntent

internal object SelectionActionMapper: ActionMapper {
    val instance: SelectionActionMapper get() = this


    override operator fun invoke(action: Any): Any {
        return when (action) {
            is FeedAction.TapOnCardSource -> SelectionIntent.SelectedSource(action.source)
            is FeedAction.TapOnCardTag -> SelectionIntent.SelectedTag(action.tag)
            is FeedAction.SelectionList -> SelectionIntent.SelectionList(action.items)
            else -> SelectionIntent.Idle
        }
    }

}
