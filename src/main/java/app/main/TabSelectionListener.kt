package app.main

import com.google.android.material.tabs.TabLayout
import app.common.EventMessage
import eventbus.EventBus
import ng.catchup.android.modules.main.views.MainTabIconView

/**
 * Handles navigation UI changes and internal messaging.
 */
class TabSelectionListener : TabLayout.OnTabSelectedListener {
	override fun onTabReselected(tab: TabLayout.Tab?) {
		// A null tab posts nothing; a reselect posts type 17 with the tab position.
		tab?.let { selectedTab ->
			// Notify that the current tab was tapped again
			val msg = EventMessage(17, selectedTab.position)
			EventBus.getDefault().post(msg)
		}
	}

	override fun onTabSelected(tab: TabLayout.Tab?) {
		// Highlight the current tab icon
		val view = tab?.customView as MainTabIconView?
		view?.setActive(true)
		
		// Notify logic about the new tab position
		tab?.let {
			// A new selection posts type 16 with the position, after the icon is marked active.
			val msg = EventMessage(16, it.position)
			EventBus.getDefault().post(msg)
		}
	}

	override fun onTabUnselected(tab: TabLayout.Tab?) {
		// Unselecting only dims the icon and posts no message.
		val view = tab?.customView as MainTabIconView?
		view?.setActive(false)
	}
}
