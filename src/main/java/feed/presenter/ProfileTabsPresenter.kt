package feed.presenter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import android.os.Bundle
import app.api.ProfileApi
import app.common.EventMessage
import app.network.ApiError
import app.profile.ProfileItem
import app.tags.contract.Action
import app.user.follow.ProfileItemState
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import eventstream.Observer
import fragments.BaseFragmentPresenter
import fragments.FeedFragment
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.modules.profile.views.ProfileView
import ng.catchup.android.modules.profile.views.ProfileViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import shared.Globals

/**
 * The profile tab (proxy 1607): a nav bar, the profile header, and the profile's Likes and Saves
 * feeds (FeedFragments 1608 and 1609) in tabs. With no "username" argument, or your own, it is
 * your profile: the nav bar opens settings (1204) and the header button edits the profile (1203).
 * Another user's profile comes with the first page of their likes (bus event 9).
 */
class ProfileTabsPresenter(fragment: FeedFragment) : BaseFragmentPresenter(fragment) {

    private var username: String? = null
    private var profile: ProfileItem? = null
    @JvmField
    var navView: NavView? = null

    /** Whether the header shows a light (background image) style; the dispatcher keeps it. */
    @JvmField
    var lightHeader = false
    /** The profile screen's latest state (app.profile2), read when the follow lists are opened. */
    @JvmField
    internal var profileModel: app.profile2.ProfileViewModel? = null

    /** The last vertical scroll offset of the header. */
    @JvmField
    var verticalOffset = 0
    private var profileView: ProfileView? = null
    private var request: ProfileApi? = null

    /**
     * A null username (no argument) counts as your own profile even when no user is signed in. A
     * given name counts only if it equals the signed-in user's.
     */
    fun isOwnProfile(): Boolean {
        val own = Globals.currentUser?.data?.username
        return username == null || username == own
    }

    override fun readArguments() {
        username = fragment.arguments?.getString("username")
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View {
        val context = requireContext()
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        val nav = NavView(context).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setDivider(true)
            if (isOwnProfile()) {
                setTitle(R.string.profile)
                // No back icon on your own profile. onNavAction ignores LeftClick there anyway.
                setIconLeft(0)
                setTextRight(R.string.settings)
            } else {
                setTitle(username)
                setIconLeft(R.drawable.ic_arrow_back_24)
            }
        }
        nav.subscribe(object : Observer<NavAction> {
            override fun onEvent(event: NavAction) = onNavAction(event)
        })
        navView = nav
        layout.addView(nav, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val header = ProfileView(context)
        header.subscribe(object : Observer<Action> {
            override fun onEvent(event: Action) = onHeaderAction(event)
        })
        profileView = header
        layout.addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        val tabs = TabLayout(context)
        layout.addView(tabs, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // ViewPager2 needs a view id to save and restore its pages' state.
        val pager = ViewPager2(context).apply { id = View.generateViewId() }
        // Saves are private: another user's profile shows only their likes.
        val pages = if (isOwnProfile()) listOf(1608 to 4, 1609 to 5) else listOf(1608 to 4)
        // Each page is (proxy, feed): 1608 with feed 4 is Likes, 1609 with feed 5 is Saves. A null
        // username is passed on for your own profile.
        pager.adapter = object : FragmentStateAdapter(fragment) {
            override fun getItemCount(): Int = pages.size
            override fun createFragment(position: Int): Fragment = FeedFragment().apply {
                arguments = Bundle().apply {
                    putInt("proxy", pages[position].first)
                    putInt("feed", pages[position].second)
                    putString("username", username)
                }
            }
        }
        // A height of 0 with weight 1 lets the pager fill the height left below the nav bar, the
        // header and the tabs.
        layout.addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        // Only feed 4 is labelled Likes. Any other feed gets the Saves label.
        TabLayoutMediator(tabs, pager) { tab, position ->
            tab.setText(if (pages[position].second == 4) R.string.likes else R.string.saves)
        }.attach()

        if (isOwnProfile()) {
            // The cached user is shown at once. A successful load replaces it, and an error or a
            // null item leaves the cached one in place.
            Globals.currentUser?.data?.let { show(it) }
            val api = ProfileApi(context)
            request = api
            api.loadOwnProfile { error: ApiError?, item: ProfileItem? ->
                if (error == null && item != null) layout.post { show(item) }
            }
        }
        // EventBus throws on a second registration, so this guard matters if createView runs
        // again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        return layout
    }

    /** The nav bar's menu: on your own profile, the settings screen. */
    fun showMenu() {
        // Does nothing on another user's profile.
        if (isOwnProfile()) onNavAction(NavAction.RightClick)
    }

    /** Keeps the header's scroll offset; the nav divider shows once the header has scrolled. */
    fun applyScrollOffset(offset: Int) {
        verticalOffset = offset
        // An offset of 5px or less counts as not scrolled.
        navView?.setDivider(offset > 5)
    }

    fun show(item: ProfileItem) {
        profile = item
        profileView?.consume(ProfileViewModel.from(item, isOwnProfile()))
    }

    /**
     * Event 9 carries a loaded or updated profile; only this screen's profile is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: EventMessage) {
        if (message.type != 9) return
        val item = (message.payload as? ProfileItemState)?.data ?: return
        // If neither name is known, only a profile whose username is null matches.
        val name = username ?: Globals.currentUser?.data?.username
        if (item.username == name) show(item)
    }

    fun onNavAction(event: NavAction) {
        val activity = requireActivity()
        // LeftClick does nothing on your own profile, and RightClick does nothing on another
        // user's profile.
        if (event is NavAction.LeftClick && !isOwnProfile()) {
            activity.finish()
            activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        } else if (event is NavAction.RightClick && isOwnProfile()) {
            activity.startActivity(Intent(activity, ActivityBase::class.java).putExtra("proxy", 1204))
        }
    }

    fun onHeaderAction(event: Action) {
        // Header taps are ignored until a profile has been shown.
        val item = profile ?: return
        val activity = requireActivity()
        if (event is Action.Close || event is Action.Open) {
            // The counts open the followers (type 0) or followings (type 1) of this profile.
            val intent = Intent(activity, ActivityBase::class.java)
            intent.putExtra("proxy", 1206)
            intent.putExtra("type", if (event is Action.Close) 0 else 1)
            intent.putExtra("username", item.username)
            activity.startActivity(intent)
            return
        }
        // Any other header action is ignored.
        if (event !is Action.TriggerLink) return
        if (isOwnProfile()) {
            val intent = Intent(activity, ActivityBase::class.java)
            intent.putExtra("proxy", 1203)
            intent.putExtra("type", 0)
            // The edit screen receives the whole profile as JSON.
            intent.putExtra("profile", Gson().toJson(item))
            activity.startActivity(intent)
        } else {
            // On success the returned state's data is shown. If that data is null, the profile the
            // tap started from is shown again.
            ProfileItemState(item).toggleFollow(activity, profileView, { show(it.data ?: item) }, null)
        }
    }

    /**
     * request is set only for your own profile. Cancelling it keeps a late result from posting to
     * a discarded layout.
     */
    override fun destroy() {
        EventBus.getDefault().unregister(this)
        request?.cancel()
    }
}
