/*
 * Inputs for the selection feature: a list of feed nodes, a chosen tag or source, an item to
 * deselect, and the payload-free Idle and Submit.
 */
package ng.catchup.android.components.selection.intent

import app.feed3.FeedItemNode
import app.follow.TagState
import app.user.viewmodel.SourceState

sealed class SelectionIntent {

    data class SelectionList(val items: List<FeedItemNode>) : SelectionIntent()

    data class SelectedTag(val tag: TagState?) : SelectionIntent()

    data class SelectedSource(val source: SourceState?) : SelectionIntent()

    data class DeselectItem(val item: Any?) : SelectionIntent()

    object Idle : SelectionIntent()

    object Submit : SelectionIntent()
}
