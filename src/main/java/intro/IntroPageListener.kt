/*
 * Keeps the intro indicators in step with the pager: on each scroll callback it marks the dot at
 * position active and every other dot inactive, and shows the controller's next button only on the
 * last page.
 */
package intro

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import ng.catchup.android.R

class IntroPageListener (private val controller: IntroController): ViewPager2.OnPageChangeCallback() {

	override fun onPageScrolled(
		position: Int,
		positionOffset: Float,
		positionOffsetPixels: Int
	) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels)

		// set active dots
		var index = 0
		val count = controller.dotViews.size
		while (index < count) {
			controller.dotViews[index].setBackgroundResource(if (index == position) R.drawable.dot_active else R.drawable.dot_inactive)
			index++
		}

		// show / hide next button
		val itemCount = controller.pagerAdapter?.itemCount ?: 0
		// With four pages the button shows once position reaches 3; with no pages itemCount - 1 is
		// -1, so the button shows at once.
		if (position >= itemCount - 1) {
			// show button
			controller.nextButton?.visibility = View.VISIBLE
		} else {
			// hide button
			controller.nextButton?.visibility = View.INVISIBLE
		}
	}

	override fun onPageScrollStateChanged(state: Int) {
		super.onPageScrollStateChanged(state)
	}

	override fun onPageSelected(position: Int) {
		super.onPageSelected(position)
	}
}
