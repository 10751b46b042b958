/*
 * Implements one click listener class that several screens share: the constructor fixes an untyped
 * target and an integer kind, and onClick picks a branch by kind and casts target to the type that
 * branch needs.
 */
package app.ui.click

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.search.FeedAction
import app.image.ImageType
import feed.NotificationViewHolder
import ng.catchup.android.components.selection.view.SelectionView
import ng.catchup.android.views.source.SourceFeedHeaderView
import profile.EditProfilePage
import app.tags.contract.Action
import onboarding.selection.SelectionPresenter

// Shared click listener; kind selects how target handles the click.
class DispatchingClickListener(
    private val target: Any,
    private val kind: Int
) : View.OnClickListener {
    /**
     * Kind 3 is the cancel button of the onboarding selection's search; any other kind does
     * nothing.
     */
    override fun onClick(view: View?) {
        when (kind) {
            3 -> {
                // Throws ClassCastException if kind 3 is paired with a target that is not a
                // SelectionPresenter.
                val presenter = target as SelectionPresenter
                val layoutMain = presenter.layoutMain
                val imm = layoutMain.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // The keyboard is hidden using the window token of the presenter's main layout.
                imm.hideSoftInputFromWindow(layoutMain.windowToken, 0)
                presenter.inputSearch.setText("")
                presenter.inputSearch.resign()
                // This restores the feed list and hides the search results and the cancel button,
                // then adjusts the margin and emits Refresh so the feed reloads.
                presenter.feedListView.visibility = View.VISIBLE
                presenter.feedSearchView.visibility = View.GONE
                presenter.buttonCancel.visibility = View.GONE
                presenter.updateSearchMargin()
                presenter.events.produce(FeedAction.Refresh)
            }
        }
    }
}
