/*
 * Hosts one presenter, chosen in onAttach from the integer "proxy" argument, and forwards its
 * lifecycle callbacks and view creation to it. Because onAttach runs before onCreate in the
 * fragment lifecycle, the presenter already exists when the later callbacks reach it. onPause and
 * the menu callbacks are not forwarded.
 */
package app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import f2.ExplorePresenter
import app.feed4.FeedEventHandler
import app.notifications.ui.NotificationsFragmentDelegate
import app.proxy.IntroPagePresenter
import app.subscriptions.FeedPresenter
import app.subscriptions.SubscriptionsPresenter
import feed.presenter.FeedAdsPresenter
import feed.presenter.ProfileFeedPresenter
import feed.presenter.ProfileTabsPresenter

class FeedFragment : BaseFragment() {

    var controller: BaseFragmentPresenter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing arguments bundle or an unmatched code gives null, which is replaced below by a
        // plain BaseFragmentPresenter; for example, a proxy of 1605 selects
        // SubscriptionsPresenter.
        val controller: BaseFragmentPresenter? = when (arguments?.getInt("proxy")) {
            166 -> FeedPresenter(this)
            1601 -> FeedEventHandler(this)
            1605 -> SubscriptionsPresenter(this)
            1600 -> IntroPagePresenter(this)
            1604 -> NotificationsFragmentDelegate(this)
            1602 -> ExplorePresenter(this)
            1607 -> ProfileTabsPresenter(this)
            1608 -> FeedAdsPresenter(this)
            1609 -> ProfileFeedPresenter(this)
            else -> null
        }
        this.controller = controller ?: BaseFragmentPresenter(this)
        // attachContext stores the context before calling attach, so from here on the presenter's
        // context getter returns it.
        this.controller?.attachContext(context)
    }

    override fun onStart() {
        super.onStart()
        controller?.onStart()
    }

    override fun onResume() {
        super.onResume()
        controller?.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        controller?.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        controller?.onDetach()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns false, so no menu selection is consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        controller?.onCreate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The fallback presenter creates no view, so for unmatched codes this returns null.
        return controller?.onCreateView(inflater, container)
    }
}
