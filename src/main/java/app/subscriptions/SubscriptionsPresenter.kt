/*
 * Builds the subscriptions screen: a header, a scrollable TabLayout and a ViewPager2 holding two
 * FeedFragment pages that share this presenter's random uuid. Header events arrive in consume
 * through a BinderConnection, and SubscriptionEvents from page changes flow through the events
 * relay to RatingPrompt. Between attach and detach it also listens on the default EventBus and
 * answers certain messages with one that carries the uuid and the current page. startAction opens
 * ActivityBase for the current tab. createView must run before anything touches viewPager or
 * headerView.
 */
package app.subscriptions

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import app.common.EventMessage
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.fragment.BaseFragmentPresenter
import app.fragment.FeedFragment
import app.subscriptions.event.SubscriptionEvent
import app.ui.launch.showAdThenStart
import app.util.ListingUtils
import app.util.RatingPrompt
import app.prompt.AppContext
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.components.DividerView
import ng.catchup.android.components.header.view.HeaderView
import ng.catchup.android.components.tab.TabItemView
import ng.catchup.android.components.tab.adapters.AdapterTab
import ng.catchup.android.components.tab.objects.TabItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.UUID

class SubscriptionsPresenter(fragment: FeedFragment) :
  BaseFragmentPresenter(fragment), EventSource<SubscriptionEvent>, EventConsumer {

  internal var events = IntentRelay<SubscriptionEvent>()

  /**
   * Generated once per presenter, handed to both child pages as "uuid", and sent in every EventBus
   * message that this presenter or its TabSelectionListener posts.
   */
  val uuid = UUID.randomUUID().toString()
  private lateinit var layoutMain: LinearLayout
  private lateinit var adapterTabs: AdapterTab
  private lateinit var headerView: HeaderView
  private lateinit var tabLayout: TabLayout
  lateinit var viewPager: ViewPager2
  private val disposables = ConnectionManager()

  override fun attach(context: Context) {
    this.context = context
    // The isRegistered check prevents a second registration, which EventBus rejects with an
    // exception.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
    }
  }

  override fun detach() {
    // The same guard lets detach run without a matching attach.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
  }

  override fun resume() {
  }

  override fun consume(event: Any?) {
    // Header events are not handled in place; the task from headerClickTask is posted to
    // AppContext.handler.
    AppContext.handler.post(event.headerClickTask(this))
  }

  override fun createView(inflater: LayoutInflater, group: ViewGroup?): View {
    val items = arrayListOf<TabItem>()
    items += TabItem(
      fragment.getString(R.string.sources), FeedFragment().apply {
        arguments = Bundle().also {
          it.putInt("subscription", 1)
          it.putInt("index", 0)
          it.putString("uuid", uuid)
          it.putInt("proxy", 166)
        }
      })
    items += TabItem(
      fragment.getString(R.string.topics), FeedFragment().apply {
        arguments = Bundle().also {
          it.putInt("subscription", 2)
          it.putInt("index", 1)
          it.putString("uuid", uuid)
          it.putInt("proxy", 166)
        }
      })
    adapterTabs = AdapterTab(fragment, items)
    layoutMain = LinearLayout(requireContext()).apply {
      orientation = LinearLayout.VERTICAL
      setBackgroundColor(ContextCompat.getColor(context, R.color.background))
      layoutParams = LinearLayout.LayoutParams(-1, -1)
      headerView = HeaderView(context).apply {
        setTitle(R.string.subscriptions)
        setIconLeft(R.drawable.ic_list_bulleted_24)
        setIconRight(R.drawable.ic_edit_24)
      }
      addView(headerView, LinearLayout.LayoutParams(-1, -2))
      val color = ContextCompat.getColor(context, R.color.transparent)
      tabLayout = TabLayout(context).apply {
        tabGravity = TabLayout.GRAVITY_START
        tabMode = TabLayout.MODE_SCROLLABLE
        setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.primary))
        isTabIndicatorFullWidth = false
        setPadding(0, 0, 0, 0)
        tabRippleColor = ColorStateList(arrayOf(
          intArrayOf(android.R.attr.state_pressed),
          intArrayOf(android.R.attr.state_focused),
          intArrayOf(android.R.attr.state_activated)
        ), intArrayOf(color, color, color))
        addOnTabSelectedListener(TabSelectionListener(this@SubscriptionsPresenter))
      }
      // The tab strip height is 48dp converted to pixels using the system density; for example,
      // densityDpi 320 gives 320/160*48 = 96 px.
      addView(tabLayout, LinearLayout.LayoutParams(-1, (Resources.getSystem().displayMetrics.densityDpi / 160f * 48).toInt()))
      addView(DividerView(context), LinearLayout.LayoutParams(-1, 1))
      viewPager = ViewPager2(context).apply {
        // The limit equals the page count (two), so both pages stay created while off screen.
        offscreenPageLimit = adapterTabs.itemCount
        adapter = adapterTabs
        overScrollMode = View.OVER_SCROLL_NEVER
        registerOnPageChangeCallback(
          PageChangeListener(this@SubscriptionsPresenter))
      }
      addView(viewPager, LinearLayout.LayoutParams(-1, -1).apply { weight = 1f })
    }
    // Each tab gets a TabItemView as its custom view, and TabSelectionListener casts to that type
    // when it toggles the active state.
    TabLayoutMediator(tabLayout, viewPager) { tab, position ->
      tab.text = items[position].title
      tab.customView = TabItemView(requireContext())
    }.attach()
    disposables.apply {
      connect(BinderConnection(headerView, this@SubscriptionsPresenter))
      // Events from this presenter's relay, such as PageSelected, reach RatingPrompt.
      connect(BinderConnection(this@SubscriptionsPresenter, RatingPrompt))
    }
    return layoutMain
  }

  override fun destroy() {
    headerView.destroy()
    events.destroy()
    // The relay is destroyed before the connections are dropped; unregistering from EventBus is
    // left to detach.
    disposables.disconnectAll()
  }

  fun startAction(actionType: Int) {
    // The page index maps to a listing kind: 0 to 1, 1 to 2, and any other index to 3.
    val listingKind = when (viewPager.currentItem) {
      0 -> 1
      1 -> 2
      else -> 3
    }
    val intent = Intent(requireContext(), ActivityBase::class.java).apply {
      putExtra("proxy", 120)
      putExtra("listing", ListingUtils.listingFor(listingKind))
      // The action extra is shifted down by one; for example, actionType 1 is sent as 0.
      putExtra("action", actionType - 1)
    }
    requireActivity().showAdThenStart(intent)
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  fun onMessageEvent(event: EventMessage) {
    // Only this exact type and count trigger a reply, and the reply matches what
    // TabSelectionListener posts when a tab is reselected.
    if (event.type == 17 && event.count == 2) {
      EventBus.getDefault().post(EventMessage(18, uuid, viewPager.currentItem))
    }
  }

  override fun subscribe(observer: Observer<SubscriptionEvent>) {
    events.subscribe(observer)
  }

  override fun unsubscribe(observer: Observer<SubscriptionEvent>) {
    events.unsubscribe(observer)
  }
}
