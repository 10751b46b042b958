package app.main

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.viewpager2.widget.ViewPager2
import pages.PageEvent

/**
 * Page change callback for the main ViewPager.
 */
class MainPageChangeListener(val screen: MainController) : ViewPager2.OnPageChangeCallback() {

	override fun onPageSelected(pos: Int) {
		super.onPageSelected(pos)

		// 1. Hide the soft keyboard
		val view = screen.viewPager
		// The pager's window token is used to hide the keyboard on every page change.
		val context = view.context
		val manager = context.getSystemService(
			Context.INPUT_METHOD_SERVICE) as InputMethodManager
		val windowToken = view.windowToken
		manager.hideSoftInputFromWindow(windowToken, 0)

		// 2. Look up the selected page's controller
		val adapter = screen.adapterMainTab
		val tabItem = adapter.getTabItem(pos)
		val fragment = tabItem.controller

		// 3. Notify subscribers that a page was selected
		val bus = screen.events
		// Selected is sent for every position, so subscribers get no page index from this event.
		bus.produce(PageEvent.Selected)
	}
}
