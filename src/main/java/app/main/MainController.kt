/*
 * Builds the main screen in code. It is a vertical layout holding a ViewPager2 of tab pages, a
 * one-pixel divider and a 64dp bottom TabLayout, which a TabLayoutMediator ties to the pager.
 * onCreate also runs a rating-prompt check against counters in Ads storage, connects a binder
 * subscription, routes the launch intent and registers on the EventBus. onDestroy reverses the
 * connection, the emitter and the bus registration. Incoming intents go to DeepLinkRouter. An
 * intent opened from a push lowers the stored push_badge count and posts message 22, which this
 * controller receives to redraw the badge.
 */
package app.main

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.common.EventMessage
import app.common.NotificationHelper
import app.events.BinderConnection
import app.events.ConnectionManager
import events.EventEmitter
import app.links.DeepLinkRouter
import app.ui.fragment.BaseController
import app.ui.tabs.MainPagerAdapter
import app.util.RatingPrompt
import ads.Ads
import app.prompt.AppContext
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import eventstream.EventSource
import eventstream.Observer
import eventbus.EventBus
import eventbus.EventBusSubscriber
import java.util.Locale
import ng.catchup.android.R
import ng.catchup.android.components.DividerView
import ng.catchup.android.modules.main.views.MainTabIconView
import org.greenrobot.eventbus.ThreadMode
import pages.PageEvent

/**
 * Main app screen with the tab pager and the bottom tab bar.
 */
class MainController(activity : AppCompatActivity) : BaseController(activity), EventSource<PageEvent> {

	lateinit var layoutMain: LinearLayout
	lateinit var adapterMainTab: MainPagerAdapter
	lateinit var tabLayout: TabLayout
	lateinit var notificationTab: MainTabIconView
	lateinit var viewPager: ViewPager2
	
	/**
	 * Holds the connections made in onCreate so that onDestroy can drop them all at once.
	 */
	val subscriptions = ConnectionManager()
	/**
	 * Backs subscribe/unsubscribe; MainPageChangeListener produces PageEvent.Selected through it
	 * on each page change.
	 */
	val events = EventEmitter<PageEvent>()

	override fun onCreate() {
		AppContext.sessionActive = true
		
		Ads.inters.preloadInterstitial()

		NotificationHelper.checkPermissionState(activity)
		
		// rating logic check
		val doNotShow = Ads.getBoolean(activity, "dontshow")
		val rateClicked = Ads.getBoolean(activity, "rateclicked")
		// The whole rating check is skipped once the user has chosen not to be asked again or has
		// already pressed rate.
		if (!doNotShow && !rateClicked) {
			var launchCount = Ads.getLong(activity, "launch_count")
			var eventCount = Ads.getLong(activity, "event_count")
			var firstLaunch = Ads.getLong(activity, "date_firstlaunch")
			val reminderClick = Ads.getLong(activity, "date_reminder_pressed")
			
			// 5 days, 10 launches, 5 events
			val fiveDays = 5 * 24 * 60 * 60 * 1000L
			val minLaunches: Long = 10L
			val minEvents: Long = 5L
			
			// Stays 108 if the package lookup throws.
			var versionCode = 108
			try {
				val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
				versionCode = packageInfo.versionCode
			} catch (e: Exception) {}
			
			// A new version code clears the stored event counter and both local counters, so the
			// launch count saved below restarts at 1.
			if (Ads.getStoredVersion(activity) != versionCode) {
				Ads.putLong(activity, "event_count", 0L)
				eventCount = 0L
				launchCount = 0L
			}
			
			Ads.saveVersionCode(activity, versionCode)
			
			// increment the launch count
			launchCount++
			Ads.putLong(activity, "launch_count", launchCount)
			
			// check if first launch
			if (firstLaunch == 0L) {
				firstLaunch = System.currentTimeMillis()
				Ads.putLong(activity, "date_firstlaunch", firstLaunch)
			}
			
			// Check conditions
			if (launchCount >= minLaunches && (System.currentTimeMillis() >= firstLaunch + fiveDays || eventCount >= minEvents)) {
				// A stored reminder press postpones the prompt until two days after that press.
				if (reminderClick == 0L) {
					RatingPrompt.showRatingDialog(activity)
				} else {
					val reminderDelay = 2 * 24 * 60 * 60 * 1000L // 2 days
					if (System.currentTimeMillis() >= reminderClick + reminderDelay) {
						RatingPrompt.showRatingDialog(activity)
					}
				}
			}
		}
		
		// setup tabs
		adapterMainTab = MainPagerAdapter(activity)
		
		// create the main layout
		val layout = LinearLayout(activity)
		layout.orientation = LinearLayout.VERTICAL
		layout.setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
		layout.fitsSystemWindows = true
		val rootParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
		layout.layoutParams = rootParams
		layoutMain = layout
		
		// view pager for the tabs
		val pager = ViewPager2(activity)
		// Sets the offscreen limit to the tab count so that all pages can stay attached beside the
		// current one.
		pager.offscreenPageLimit = adapterMainTab.itemCount
		pager.adapter = adapterMainTab
		pager.setOverScrollMode(View.OVER_SCROLL_NEVER)
		pager.isUserInputEnabled = false // prevent swiping to change tabs
		pager.registerOnPageChangeCallback(MainPageChangeListener(this))
		viewPager = pager
		
		val pagerParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
		// Weight 1 lets the pager take whatever height the divider and the tab bar leave.
		pagerParams.weight = 1.0f
		layoutMain.addView(viewPager, pagerParams)
		
		// small divider 
		val divider = DividerView(activity)
		layoutMain.addView(divider, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1))
		
		// the bottom tabs
		val tabs = TabLayout(activity)
		tabs.tabGravity = TabLayout.GRAVITY_FILL
		tabs.tabMode = TabLayout.MODE_FIXED
		tabs.setSelectedTabIndicatorColor(Color.TRANSPARENT)
		tabs.setBackgroundColor(Color.TRANSPARENT)
		// no padding
		tabs.setPadding(0, 0, 0, 0)
		
		tabs.setTabIndicatorFullWidth(true)
		
		// ripple color to transparent
		val rippleColors = ColorStateList(
			arrayOf(
				intArrayOf(android.R.attr.state_pressed),
				intArrayOf(android.R.attr.state_focused),
				intArrayOf(android.R.attr.state_activated)
			),
			intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT)
		)
		tabs.setTabRippleColor(rippleColors)
		
		tabs.addOnTabSelectedListener(TabSelectionListener())
		tabLayout = tabs
		
		// height: 64dp
		val density = Resources.getSystem().displayMetrics.densityDpi / 160f
		val tabHeight = (64f * density).toInt()
		layoutMain.addView(tabs, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, tabHeight))
		
		// The layout must be attached before the mediator builds the tabs against the pager.
		activity.setContentView(layoutMain)
		
		// finally, connect the tabs to the viewpager
		val mediator = TabLayoutMediator(tabs, pager, true, false, androidx.constraintlayout.core.state.TabSetupAndResultCallback(this, 7))
		mediator.attach()
		
		// refreshBadge does nothing while notificationTab is still uninitialized.
		refreshBadge()
		
		subscriptions.connect(BinderConnection(this, RatingPrompt, null, true))
		
		val adapter = adapterMainTab
		val pagerItem = viewPager.currentItem
		val mainTabItem = adapter.getTabItem(pagerItem)
		val fragment = mainTabItem.controller
		
		handleIntent(activity.intent)
		
		val bus = EventBus.getDefault()
		// Registers only when this controller is not already on the bus, so a repeated onCreate
		// does not register it twice.
		val isRegistered = synchronized(bus) {
			bus.isRegistered(this)
		}
		if (!isRegistered) {
			EventBus.getDefault().register(this)
		}
	}

	override fun onActivityResult(requestCode: Int, result: Int, data: Intent?) {
	}

	/**
	 * ActivityMain is singleTop: a push, a deep link or an "open" intent that reaches the running
	 * screen is routed like the one it was started with.
	 */
	override fun onNewIntent(intent: Intent) {
		handleIntent(intent)
	}

	override fun onDestroy() {
		subscriptions.disconnectAll()
		events.destroy()
		
		val bus = EventBus.getDefault()
		val isRegistered = synchronized(bus) {
			bus.isRegistered(this)
		}
		// Unregisters only if registered, matching the guarded register in onCreate.
		if (isRegistered) {
			EventBus.getDefault().unregister(this)
		}
	}

	fun handleIntent(intent: Intent?) {
		if (intent == null) return
		
		// safety check
		if (!AppContext.hasProfileData(activity)) {
			activity.finish()
			return
		}
		
		val action = intent.action
		val data = intent.data
		val extras = intent.extras
		
		// Open intents carry the link in the extras under link; any other action falls back to the
		// path of the intent's data URI.
		when (action) {
			"open".lowercase(Locale.ROOT) -> {
				if (extras != null) {
					val link = extras.getString("link")
					if (link != null) {
						DeepLinkRouter.handleDeepLink(activity, link.trim())
					}
				}
			}
			else -> {
				// implicit intent from a url
				if (data != null) {
					val path = data.path
					if (path != null) {
						DeepLinkRouter.handleDeepLink(activity, path.trim())
					}
				}
			}
		}

		// decrement the push badge when opened from a push
		if (action == "push") {
			val prefs = activity.getSharedPreferences(activity.applicationContext.packageName, 0)
			var badge = prefs.getInt("push_badge", 0)
			if (badge > 0) {
				badge--
				val badgePrefs = activity.getSharedPreferences(activity.applicationContext.packageName, 0)
				val editor = badgePrefs.edit()
				editor.putInt("push_badge", badge)
				editor.apply()
				
				// notify update
				val msg = EventMessage(22)
				EventBus.getDefault().post(msg)
			}
		}
	}
	
	/**
	 * Delivered on the main thread because it updates a view.
	 */
	@EventBusSubscriber(threadMode = ThreadMode.MAIN)
	fun onMessageEvent(event: EventMessage) {
		if (event.type == 22) {
			refreshBadge()
		}
	}
	
	fun refreshBadge() {
		// The isInitialized check avoids the exception a lateinit property throws when read before
		// assignment.
		if (::notificationTab.isInitialized) {
			val prefs = activity.getSharedPreferences(activity.applicationContext.packageName, 0)
			val count = prefs.getInt("push_badge", 0)
			notificationTab.setBadge(count)
		}
	}

	override fun onBackPressed(): Boolean {
		return false
	}

	override fun subscribe(observer: Observer<PageEvent>) {
		events.subscribe(observer)
	}

	override fun unsubscribe(observer: Observer<PageEvent>) {
		events.unsubscribe(observer)
	}
}
