/*
 * Signs in through the email screen, opens ActivityMain on one of its five bottom tabs, and checks
 * the explore and subscriptions pages against the accounts in the backend store. A page is found
 * by climbing from its header's title text to the HeaderView and taking that view's parent. A row
 * is found by climbing from its title to the layoutRow view. Screens a page starts are read with
 * nextStarted and, where needed, built with Robolectric so the test can act in them. Changes made
 * on another screen are checked both on the still-open tab, by polling with settle, and in the
 * store under its lock.
 */
package ng.catchup.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.google.android.material.tabs.TabLayout
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.BasicInput
import ng.catchup.android.components.header.view.HeaderView
import ng.catchup.android.components.selection.view.SelectionView
import ng.catchup.android.Feeds.findText
import ng.catchup.android.Feeds.prefs
import ng.catchup.android.Feeds.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/** The explore tab (1602) and the subscriptions tab (1605) of the main screen. */
@RunWith(RobolectricTestRunner::class)
class ExploreSubscriptionsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = Backend.server.store()

    /**
     * Depth-first search for the first shown view of this type. isShown also checks the ancestors,
     * so anything under a hidden parent is passed over.
     */
    private fun <T : View> findOf(type: Class<T>, view: View): T? {
        if (type.isInstance(view) && view.isShown) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findOf(type, view.getChildAt(i))?.let { return it }
        return null
    }

    /**
     * Waits, up to settle's limit, for some intent to be started before popping it.
     */
    private fun nextStarted(): Intent {
        settle { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    /** Signs in through the email screen (104), then opens the main screen on the tab at [position]. */
    private fun mainTab(email: String, password: String, position: Int): Activity {
        val login = Robolectric.buildActivity(ActivityBase::class.java,
            Intent(app, ActivityBase::class.java).putExtra("proxy", 104)).setup().get()
        login.findViewById<BasicInput>(R.id.inputEmail).setInput(email)
        login.findViewById<BasicInput>(R.id.inputPassword).setInput(password)
        login.findViewById<ViewGroup>(R.id.buttonSignIn).getChildAt(0).performClick()
        settle { prefs().getString("access_token", "")!!.isNotEmpty() }
        assertTrue("signed in", prefs().getString("access_token", "")!!.isNotEmpty())
        // Drops the screens the sign-in started, so later reads see only what the main screen
        // starts.
        while (shadowOf(app).nextStartedActivity != null) continue
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        assertFalse("the main screen stays", main.isFinishing)
        // The bottom bar: the one TabLayout with the five main tabs.
        val bars = ArrayList<TabLayout>()
        fun collect(v: View) {
            if (v is TabLayout) bars += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(main.window.decorView)
        // Taps the tab's own view, selecting it as a user would.
        bars.first { it.tabCount == 5 }.getTabAt(position)!!.view.performClick()
        settle()
        return main
    }

    /** The tab's own page: the layout that holds the header titled [title]. */
    private fun page(main: Activity, title: Int): ViewGroup {
        // title is a string resource id, and the page is whatever holds the header showing that
        // text.
        val text = app.getString(title)
        settle { findText(main.window.decorView, text) != null }
        var view: View = findText(main.window.decorView, text)!!
        while (view !is HeaderView) view = view.parent as View
        // Returns the header's parent, so searches within the page also cover the header itself.
        return view.parent as ViewGroup
    }

    /** The header's icon on the [left] or right. */
    private fun headerIcon(page: ViewGroup, left: Boolean): ImageButton {
        // Collects the header's ImageButtons in tree order; the first is taken as the left icon
        // and the second as the right.
        val icons = ArrayList<ImageButton>()
        fun collect(v: View) {
            if (v is ImageButton) icons += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(findOf(HeaderView::class.java, page)!!)
        return if (left) icons[0] else icons[1]
    }

    private fun shows(page: View, text: String) = findText(page, text) != null

    /**
     * Waits for the title, then climbs to its layoutRow and taps the whole row rather than the
     * text.
     */
    private fun tapRow(page: View, title: String) {
        settle { shows(page, title) }
        var view: View = findText(page, title)!!
        while (view.id != R.id.layoutRow) view = view.parent as View
        view.performClick()
        settle()
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun exploreShowsTheDiscoverSectionsWhoseMoreLinkOpensTheTrendingStoriesAndItsSearchLooksThroughAllStories() {
        // The explore tab sits at bottom position 1.
        val explore = page(mainTab("ada@example.com", "engine1843", 1), R.string.explore)
        settle { shows(explore, "Late winner sends United top of the table") }
        assertTrue(shows(explore, "Late winner sends United top of the table") && shows(explore, "Artificial Intelligence"))
        // The Trending link opens proxy 121, with the section's stories passed in the items extra.
        findText(explore, app.getString(R.string.trending))!!.performClick()
        val trending = nextStarted()
        assertEquals(121, trending.getIntExtra("proxy", 0))
        assertTrue(trending.getStringExtra("items")!!.contains("Late winner sends United top of the table"))
        // The left header icon opens search (proxy 124) with no source or topic extra, so the
        // search covers all stories.
        headerIcon(explore, left = true).performClick()
        val search = nextStarted()
        assertEquals(124, search.getIntExtra("proxy", 0))
        assertFalse(search.hasExtra("source") || search.hasExtra("topic"))
    }

    @Test
    fun theSubscriptionsTabListsTheFollowedSourcesAndTopics() {
        // The subscriptions tab sits at bottom position 2.
        val subscriptions = page(mainTab("ada@example.com", "engine1843", 2), R.string.subscriptions)
        settle { shows(subscriptions, "Money Matters") }
        assertTrue(shows(subscriptions, "Tech Daily") && shows(subscriptions, "Money Matters"))
        // This account does not follow World Wire, so it must not be listed.
        assertFalse(shows(subscriptions, "World Wire"))
        // The page's second inner tab switches the list from sources to topics.
        findOf(TabLayout::class.java, subscriptions)!!.getTabAt(1)!!.view.performClick()
        settle { shows(subscriptions, "Artificial Intelligence") }
        assertTrue(shows(subscriptions, "Artificial Intelligence"))
    }

    @Test
    fun aFollowedSourceOpensItsPageAndUnfollowingThereDropsItsRow() {
        val subscriptions = page(mainTab("grace@example.com", "cobol1959", 2), R.string.subscriptions)
        tapRow(subscriptions, "World Wire")
        val source = nextStarted()
        assertEquals(122, source.getIntExtra("proxy", 0))
        assertTrue(source.getStringExtra("source")!!.contains("worldwire"))
        // Builds the source page from the started intent, so the test acts there while the
        // subscriptions tab stays open.
        val page = Robolectric.buildActivity(ActivityBase::class.java, source).setup().get()
        // Waits for the header button to show the following state before tapping it to unfollow.
        settle { shows(page.window.decorView, page.getString(R.string.following)) }
        page.findViewById<ViewGroup>(R.id.buttonHeaderAction).getChildAt(0).performClick()
        // The row must leave the open tab without the tab being reopened.
        settle { !shows(subscriptions, "World Wire") }
        assertFalse(shows(subscriptions, "World Wire"))
        // The store must also no longer list worldwire among the account's sources.
        synchronized(store) { assertFalse("worldwire" in store.accountByEmail("grace@example.com").sources) }
    }

    @Test
    fun theEditIconOpensTheSelectionAndAChangeThereShowsOnReturn() {
        // Makes a fresh account through sign-up (proxy 105), so it follows nothing yet.
        val signup = Robolectric.buildActivity(ActivityBase::class.java,
            Intent(app, ActivityBase::class.java).putExtra("proxy", 105)).setup().get()
        signup.findViewById<BasicInput>(R.id.inputEmail).setInput("follower.one@example.com")
        signup.findViewById<BasicInput>(R.id.inputPassword).setInput("secret99")
        signup.findViewById<ViewGroup>(R.id.buttonSignup).getChildAt(0).performClick()
        // Waits until the server holds the account before signing in with it.
        settle { synchronized(store) { store.accountByEmail("follower.one@example.com") != null } }
        val subscriptions = page(mainTab("follower.one@example.com", "secret99", 2), R.string.subscriptions)
        // A new account's subscriptions page shows the empty-state text.
        assertTrue(shows(subscriptions, app.getString(R.string.nothing_s_here)))
        // The right header icon opens the selection screen (proxy 120).
        headerIcon(subscriptions, left = false).performClick()
        val edit = nextStarted()
        assertEquals(120, edit.getIntExtra("proxy", 0))
        val selection = Robolectric.buildActivity(ActivityBase::class.java, edit).setup().get()
        tapRow(selection.window.decorView, "Sports Desk")
        // Taps the inner button of the first shown BasicButton inside the SelectionView, after
        // which the selection screen finishes.
        findOf(BasicButton::class.java, findOf(SelectionView::class.java, selection.window.decorView)!!)!!.getChildAt(0).performClick()
        settle { selection.isFinishing }
        // The open tab must show the chosen source once the selection screen has finished.
        settle { shows(subscriptions, "Sports Desk") }
        assertTrue(shows(subscriptions, "Sports Desk"))
        // The store lists exactly one followed source, sportsdesk.
        synchronized(store) { assertEquals(listOf("sportsdesk"), store.accountByEmail("follower.one@example.com").sources.toList()) }
    }
}
