/*
 * Forwards every ViewPager2 page selection to the owning SubscriptionsPresenter's relay as
 * SubscriptionEvent.PageSelected.
 */
package app.subscriptions

import androidx.viewpager2.widget.ViewPager2
import app.subscriptions.event.SubscriptionEvent

class PageChangeListener(private val owner: SubscriptionsPresenter) :
  ViewPager2.OnPageChangeCallback() {

  override fun onPageSelected(position: Int) {
    super.onPageSelected(position)
    owner.events.produce(SubscriptionEvent.PageSelected)
  }
}
