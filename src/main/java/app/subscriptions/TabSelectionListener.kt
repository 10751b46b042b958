/*
 * Keeps the active flag of each TabItemView custom view in step with tab selection. When a tab is
 * reselected, it posts an EventBus message carrying the owner's uuid and current page.
 */
package app.subscriptions

import app.common.EventMessage
import com.google.android.material.tabs.TabLayout
import ng.catchup.android.components.tab.TabItemView
import org.greenrobot.eventbus.EventBus

class TabSelectionListener(
  private val owner: SubscriptionsPresenter
) : TabLayout.OnTabSelectedListener {
  override fun onTabReselected(tab: TabLayout.Tab?) {
    EventBus.getDefault().post(EventMessage(18, owner.uuid, owner.viewPager.currentItem))
  }

  override fun onTabSelected(tab: TabLayout.Tab?) {
    (tab?.customView as TabItemView?)?.setActive(true)
  }

  override fun onTabUnselected(tab: TabLayout.Tab?) {
    (tab?.customView as TabItemView?)?.setActive(false)
  }
}
