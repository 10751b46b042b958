/*
 * Translates FeedAction values into SearchAction values for an action stream. The enabled flag,
 * fixed at construction, sends Resume and Clear to Refresh while true, and SearchChanged,
 * SearchNext and Submit to Refresh while false. Every other listed action maps directly, whatever
 * enabled is. Several add and remove actions collapse to AppendItem() or RemoveItem(null) and
 * carry no payload.
 */
package app.tags.reducer

import app.search.FeedAction
import app.search.SearchAction
import eventstream.ActionMapper

internal class TagActionReducer(val enabled: Boolean) : ActionMapper {
    // While enabled, the given action is replaced by Refresh.
    fun refreshWhenEnabled(otherwise: SearchAction): SearchAction {
        return if (enabled) {
            SearchAction.Refresh
        } else {
            otherwise
        }
    }

    // While disabled, the given action is replaced by Refresh.
    fun refreshWhenDisabled(otherwise: SearchAction): SearchAction {
        return if (!enabled) {
            SearchAction.Refresh
        } else {
            otherwise
        }
    }

    override fun invoke(action: Any): Any {
        // Branches are tested from top to bottom. Any input not listed, including one that is not
        // a FeedAction, becomes Refresh.
        return when (action) {
            is FeedAction.Filter -> SearchAction.Filter(action.filter)
            is FeedAction.Pause -> SearchAction.Close
            is FeedAction.Resume -> {
                // With enabled true, Resume gives Refresh. With enabled false, it gives Next.
                refreshWhenEnabled(SearchAction.Next)
            }
            is FeedAction.Clear -> {
                refreshWhenEnabled(SearchAction.Cancel)
            }
            is FeedAction.Open -> SearchAction.Previous
            is FeedAction.SearchChanged -> refreshWhenDisabled(SearchAction.SearchChanged(action.text))
            is FeedAction.SearchNext -> refreshWhenDisabled(SearchAction.SearchSubmit(action.text))
            is FeedAction.Submit -> {
                // With enabled true, Submit gives Clear. With enabled false, it gives Refresh.
                refreshWhenDisabled(SearchAction.Clear)
            }
            is FeedAction.PrependItem -> SearchAction.PrependItem(action.item)
            is FeedAction.AppendItem -> SearchAction.AppendItem()
            is FeedAction.RemoveItem -> SearchAction.RemoveItem(action.item)
            is FeedAction.AddProfile -> SearchAction.AppendItem()
            is FeedAction.AddContent -> SearchAction.AppendItem()
            is FeedAction.AddSource -> SearchAction.AppendItem()
            is FeedAction.AddTopic -> SearchAction.AppendItem()
            is FeedAction.RemoveContent -> SearchAction.RemoveItem(null)
            is FeedAction.RemoveSource -> SearchAction.RemoveItem(null)
            is FeedAction.RemoveTopic -> SearchAction.RemoveItem(null)
            else -> SearchAction.Refresh
        }
    }
}
