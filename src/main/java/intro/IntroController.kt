/*
 * Builds a four-page intro screen. onCreate fills pages, inflates the layout, attaches a
 * ViewPager2 whose IntroPagerAdapter turns each page into a FeedFragment, and draws one dot per
 * page. IntroPageListener reads dotViews, pagerAdapter and nextButton from this controller to move
 * the active dot and reveal the next button. Clicking that button starts the main screen with a
 * fade. pages must be filled before the adapter is used, because itemCount reads it directly.
 */
package intro

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.prompt.AppContext
import base.BaseController
import base.FeedFragment
import ng.catchup.android.R
import app.intro.IntroItem

class IntroController(activity: AppCompatActivity) : BaseController(activity), View.OnClickListener {
	internal var viewPager: ViewPager2? = null
	internal var nextButton: ImageButton? = null
	internal var dotLayout: LinearLayout? = null
	internal var pagerAdapter: IntroPagerAdapter? = null
	internal var dotViews: ArrayList<View> = ArrayList()
	internal val pages = ArrayList<IntroItem>()

	override fun onCreate() {
		// Both lists are cleared so that a second onCreate on the same controller does not add
		// duplicate pages or dots.
		dotViews.clear()
		pages.clear()
		lateinit var content:IntroItem

		// item 1
		content = IntroItem(R.string.intro_welcome,
				R.string.intro_welcome_desc,
				R.drawable.intro_main)
		pages.add(content)

		// item 2
		content = IntroItem(R.string.sources,
			R.string.intro_sources_desc,
			R.drawable.intro_sources)
		pages.add(content)

		// item 3
		content = IntroItem(R.string.topics,
			R.string.intro_topics_desc,
			R.drawable.intro_topics)
		pages.add(content)

		// item 4
		content = IntroItem(R.string.intro_actions,
			R.string.intro_actions_desc,
			R.drawable.intro_actions)
		pages.add(content)

		val win: Window = activity.window
		win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
		win.statusBarColor = ContextCompat.getColor(activity, R.color.colorPrimary)

		// The content view must be set before the findViewById calls below, or they find nothing.
		activity.setContentView(R.layout.controller_intro)

		nextButton = activity.findViewById(R.id.buttonNext)
		viewPager = activity.findViewById(R.id.vpPager)
		dotLayout = activity.findViewById(R.id.layoutDot)

		// hide next button, scroll to last page to enable it
		nextButton?.visibility = View.INVISIBLE

		// fill
		pagerAdapter = IntroPagerAdapter(activity)
		viewPager?.adapter = pagerAdapter
		viewPager?.overScrollMode = View.OVER_SCROLL_NEVER
		viewPager?.registerOnPageChangeCallback(IntroPageListener(this))

		// create dots
		var layoutParams: LinearLayout.LayoutParams
		dotLayout?.removeAllViews()
		// Sizes are converted from dp to pixels with the system display density: at 480 dpi a dot
		// is 480 / 160 * 20 = 60 px wide and 12 px high, with a 12 px right margin.
		val dotWidth = (Resources.getSystem().displayMetrics.densityDpi / 160f * 20f).toInt()
		val dotHeight = (Resources.getSystem().displayMetrics.densityDpi / 160f * 4f).toInt()
		val dotGaps = (Resources.getSystem().displayMetrics.densityDpi / 160f * 4f).toInt()

		dotViews = ArrayList()
		// The loop uses the adapter's count, so it makes one dot per entry in pages; only the
		// first dot starts active.
		for (index in 0 until (pagerAdapter?.itemCount ?: 0)) {
			// create dot
			val view = View(activity)
			view.setBackgroundResource(if (index == 0) R.drawable.dot_active else R.drawable.dot_inactive)

			// set layout parameters
			layoutParams = LinearLayout.LayoutParams(dotWidth, dotHeight)
			layoutParams.setMargins(0, 0, dotGaps, 0)

			// add created view to parent
			dotLayout?.addView(view, layoutParams)

			// add dot
			dotViews.add(view)
		}

		// set click actions
		nextButton?.setOnClickListener(this)
	}

	override fun onClick(view: View) {
		// Only the next button is handled; clicks from any other view are ignored.
		if (view == nextButton) {
			// continue past the intro
			AppContext.startMain(activity)
			activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
		}
	}

	override fun onStart() {

	}

	override fun onDestroy() {

	}

	inner class IntroPagerAdapter(fragmentActivity: FragmentActivity): FragmentStateAdapter(fragmentActivity) {

		override fun getItemCount(): Int {
			return pages.size
		}

		/**
		 * The fragment is kept on the IntroItem; a page that the pager removed gets a new one.
		 */
		override fun createFragment(position: Int): Fragment {
			val content = pages[position]
			// A stored fragment is returned again only while it is still added; otherwise a new
			// FeedFragment is built with its page index in the arguments.
			if (content.fragment?.isAdded != true) {
				val fragmentArgs = Bundle()
				fragmentArgs.putInt("index", position)
				fragmentArgs.putInt("proxy", 1600)
				val feedFragment = FeedFragment()
				feedFragment.arguments = fragmentArgs
				content.fragment = feedFragment
			}
			return content.fragment!!
		}
	}
}
