/*
 * Robolectric tests of the home feed drive a real ActivityMain against the test backend in
 * Backend.server, whose in-memory store they read and edit under a lock on that store. The Feeds
 * object holds the shared steps: signIn runs the app's sign-in task and saves the result into
 * AppContext, and openMain then builds and sets up the main screen. Loading happens off the main
 * thread, so waitFor and settle alternate running the main looper with real sleeps until a
 * condition holds. The view walkers (texts, all, textView, cardOf, feedUnder) then read what is on
 * screen. Tests sign in before opening the screen, and some write preferences first so the screen
 * reads them when it is set up.
 */
package ng.catchup.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.net.Uri
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import app.events.IntentRelay
import app.feed.adapter.FeedAdapter
import app.feed2.HomeFeedPresenter
import com.google.gson.Gson
import com.squareup.picasso.Callback
import content.ContentItem
import feed.FeedItemViewHolder
import story.StoryItem
import java.io.File
import java.util.Base64
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api.UserApi
import app.api.SignInTask
import app.auth.UserLoginResult
import app.network.ApiError
import app.prompt.AppContext
import com.google.android.material.tabs.TabLayout
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.components.header.view.HeaderView
import ng.catchup.android.modules.feed.views.FeedView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.UUID

/** Steps the feed tests share: sign in, open the main screen, wait, find views and texts. */
object Feeds {
    /**
     * A getter, so each use reads the application Robolectric creates for the current test.
     */
    val app: Context get() = RuntimeEnvironment.getApplication()

    /**
     * Named after the package; tests write home_filter here before a screen opens and read it back
     * after the app changes it.
     */
    fun prefs() = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)

    fun signIn(email: String, password: String) {
        // Called with run() on the test thread, so the login is saved before the looper is idled
        // and before any screen opens.
        SignInTask("email", email, password, null, null, UserApi(app)) { _: ApiError?, result: UserLoginResult? ->
            AppContext.saveLoginResult(app, result!!)
        }.run()
        // Drains main-thread work that sign-in left queued, so tasks it posted back have run
        // before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A fresh account of its own (no sources, topics, likes or saves), signed in. */
    fun newAccount(): String {
        // Eight characters of a random UUID make each address distinct, so the account starts with
        // nothing followed, liked or saved.
        val email = "feed-" + UUID.randomUUID().toString().take(8) + "@example.com"
        Backend.server.store().signUp(email, "secret99")
        signIn(email, "secret99")
        return email
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, so its
     * views are attached before tests search them.
     */
    fun openMain(): ActivityMain = Robolectric.buildActivity(ActivityMain::class.java).setup().get()

    /** Runs the main looper (its clock moving on) until [done] holds, for up to 15 s. */
    fun waitFor(done: () -> Boolean): Boolean {
        // Each of the 150 rounds moves the looper clock 100 ms so that delayed posts fire, then
        // sleeps 100 ms so background threads can answer; the condition is checked after each
        // round, never before the first.
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(100)
        }
        return false
    }

    /** Runs the main looper until [until] holds, for up to 4 s. */
    fun settle(until: () -> Boolean = { false }) {
        // Unlike waitFor, idle() runs only tasks already due and does not move the clock; with the
        // default condition it always runs all 80 rounds.
        repeat(80) {
            shadowOf(Looper.getMainLooper()).idle()
            if (until()) return
            Thread.sleep(50)
        }
    }

    /** The shown TextView whose text holds [text], in any case. */
    fun findText(view: View, text: String): TextView? {
        // Depth first, so the first match in child order wins; hidden views are skipped, and
        // matching is by substring ignoring case.
        if (view is TextView && view.isShown && view.text.toString().contains(text, ignoreCase = true)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * isShown is tested before the type, so a hidden group drops its whole subtree; texts come
     * back in depth-first order.
     */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Collects the view itself and every descendant of type T, shown or not, in depth-first order.
     */
    fun <T : View> all(view: View, type: Class<T>): List<T> {
        val found = ArrayList<T>()
        if (type.isInstance(view)) found.add(type.cast(view))
        if (view is ViewGroup) for (i in 0 until view.childCount) found.addAll(all(view.getChildAt(i), type))
        return found
    }

    fun root(activity: Activity): View = activity.window.decorView

    /**
     * Matches a whole text exactly, unlike findText's substring.
     */
    fun shows(activity: Activity, text: String) = text in texts(root(activity))

    /** The TextView showing [text] (whole text), shown on screen. */
    fun textView(view: View, text: String): TextView? =
        all(view, TextView::class.java).firstOrNull { it.isShown && it.text.toString() == text }

    /** Taps the text [text] as a finger would: the nearest view around it that takes clicks. */
    fun tap(view: View, text: String) {
        // Walks up from the text to the first ancestor with a click listener; at the view root the
        // parent is not a View and the cast throws.
        var v: View = textView(view, text)!!
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** The list row (a card) holding [text]. */
    fun cardOf(view: View, text: String): View {
        // Stops at the direct child of a RecyclerView, the row's item view, so texts of the result
        // belong to one card only.
        var v: View = textView(view, text)!!
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** The FeedView beside the header titled [title] (a tab or a screen). */
    fun feedUnder(activity: Activity, title: String): FeedView =
        all(root(activity), HeaderView::class.java).first { h -> all(h, TextView::class.java).any { it.text.toString() == title } }
            .let { all(it.parent as View, FeedView::class.java).first() }

    /**
     * The home tab's header carries R.string.catchup as its title, and its feed is the first
     * FeedView under that header's parent.
     */
    fun homeFeed(main: Activity) = feedUnder(main, main.getString(R.string.catchup))

    /** The home tab's list shows [text] (the other tabs stay laid out beside it). */
    fun homeShows(main: Activity, text: String) = text in texts(homeFeed(main))

    /** The header's icons: [0] left, [1] right. */
    fun headerIcons(activity: Activity, title: String): List<ImageButton> =
        all(root(activity), HeaderView::class.java).first { h -> all(h, TextView::class.java).any { it.text.toString() == title } }
            .let { all(it, ImageButton::class.java) }

    /** Waits for the dialog with the row reading [text] and taps the row. */
    fun tapInDialog(text: String) {
        // Assigned inside the waitFor condition, so after the wait it holds the row found by the
        // last check.
        var row: TextView? = null
        assertTrue("no dialog row $text", waitFor {
            val dialog = ShadowDialog.getLatestDialog()
            // Only the latest dialog is searched, and only while it is showing; until then the
            // wait goes on.
            row = if (dialog != null && dialog.isShowing) textView(dialog.window!!.decorView, text) else null
            row != null
        })
        // Idling after the click runs whatever the dialog's handler posted.
        row!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The end of a pull-to-refresh gesture: the swipe layout hands over to its listener. */
    fun pullToRefresh(feed: FeedView) {
        // A disabled layout takes no pull, so the listener is only called when a user could have
        // started the gesture.
        assertTrue("pull to refresh is off", feed.swipeLayout.isEnabled)
        // The private mListener field is read by reflection and onRefresh is called directly, the
        // call the layout makes when a pull is released.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(feed.swipeLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /**
     * Only items of type content are counted, so other row types in the adapter do not change the
     * number; the adapter must already exist.
     */
    fun storyCount(feed: FeedView) = feed.subscriptionAdapter!!.items.count { it.type == "content" }

    /**
     * Views inflated from this context resolve their attributes against R.style.AppTheme.
     */
    fun themed(): Context = ContextThemeWrapper(app, R.style.AppTheme)

    /** A one-pixel PNG. */
    val picture: ByteArray get() = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    /** The picture on disk, as a file URL for the image loader. */
    fun pictureUrl(): String {
        // Written to the same file in the cache directory on each call, so every call gives the
        // same URL.
        val file = File(app.cacheDir, "picture.png")
        file.writeBytes(picture)
        return Uri.fromFile(file).toString()
    }

    /** Loads [url] once more and waits until the loads of it have answered on the main thread. */
    fun awaitImage(url: String) {
        // Set by the callback and read inside waitFor, both on the main thread, where Picasso
        // delivers its callbacks.
        var done = false
        // A further request for the URL into a throwaway ImageView; success and error both end the
        // wait.
        AppContext.getInstance().picasso.load(url).into(ImageView(app), object : Callback {
            override fun onSuccess() { done = true }
            override fun onError(e: Exception) { done = true }
        })
        assertTrue(waitFor { done })
        // More rounds of sleep and 300 ms of looper time let earlier loads of the same URL that
        // are still queued reach their own targets.
        repeat(5) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) }
    }

    /** Live threads of the plain executors (Executors' default names). */
    fun executorThreads() = Thread.getAllStackTraces().keys.count { it.isAlive && it.name.startsWith("pool-") }
}

/** The home tab: its cards, filter, refresh, paging, and empty and error states. */
@RunWith(RobolectricTestRunner::class)
class FeedStatesTest {

    @Test
    fun theFeedShowsEachStorysCard() {
        Feeds.signIn("ada@example.com", "engine1843")
        val main = Feeds.openMain()
        val feed = Feeds.homeFeed(main)
        val title = "New phone chip promises two-day battery life"
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, title) })
        // Texts of this card alone, so the checks below cannot match text from a neighbouring
        // story.
        val card = Feeds.texts(Feeds.cardOf(feed, title))
        // The like count the card must show is counted from the store, as the number of accounts
        // whose likes hold s01, read under the store's lock.
        val likes = synchronized(Backend.server.store()) { Backend.server.store().accounts.values.count { "s01" in it.likes } }
        assertTrue(card.toString(), "Tech Daily" in card && "Technology" in card && likes.toString() in card &&
                "The chipmaker says its latest design halves power use while browsing." in card)
        // The story's time is taken to be any card text holding a digit that is not the like
        // count.
        assertTrue(card.toString(), card.any { it.matches(Regex(".*\\d.*")) && it != likes.toString() }) // the story's time
    }

    @Test
    fun theSortIconSwitchesToTheFollowingFeedAndKeepsTheChoice() {
        Feeds.signIn("grace@example.com", "cobol1959")
        val main = Feeds.openMain()
        val football = "Late winner sends United top of the table"
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, football) })
        // Icon [0], the left one, opens the filter dialog.
        Feeds.headerIcons(main, main.getString(R.string.catchup))[0].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Feeds.tapInDialog(main.getString(R.string.following))
        // Choosing the following option stores 0 under home_filter; the default of 1 keeps the
        // wait going until that write happens.
        assertTrue(Feeds.waitFor { Feeds.prefs().getInt("home_filter", 1) == 0 })
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, "Coalition talks resume after weekend break") && !Feeds.homeShows(main, football) })
    }

    @Test
    fun theMoreIconOffersContactUs() {
        Feeds.signIn("ada@example.com", "engine1843")
        val main = Feeds.openMain()
        // Icon [1], the right one, opens the menu holding the contact row.
        Feeds.headerIcons(main, main.getString(R.string.catchup))[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()
        Feeds.tapInDialog(main.getString(R.string.contact_us))
        // The activity the screen started from the tap: a mail intent to the app's address.
        val sent = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals("mailto:" + main.getString(R.string.app_email), sent.dataString)
    }

    @Test
    fun scrollingToTheEndLoadsTheNextPageAndReselectingTheTabScrollsToTheTop() {
        Feeds.signIn("ada@example.com", "engine1843")
        val main = Feeds.openMain()
        val feed = Feeds.homeFeed(main)
        // The first page fills the feed with exactly 30 stories; any other count fails the wait.
        assertTrue(Feeds.waitFor { Feeds.storyCount(feed) == 30 })
        // Scrolling far past the end brings the last row into view, which asks for the next page.
        feed.recyclerView.scrollBy(0, 1_000_000)
        // Every story in the store; after the one extra page, the feed must hold them all.
        val total = synchronized(Backend.server.store()) { Backend.server.store().stories.size }
        assertTrue(Feeds.waitFor { Feeds.storyCount(feed) == total })
        // A second scroll to the end must add nothing: after the wait, sleep and idle, the count
        // below is still total.
        feed.recyclerView.scrollBy(0, 1_000_000)
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, "Savings rates hit two-year high") })
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(total, Feeds.storyCount(feed)) // the server said there is no more
        val tabs = Feeds.all(Feeds.root(main), TabLayout::class.java).last() // the main screen's tab bar
        // Selecting tab 0 while it is already selected is a reselect, which brings the first story
        // back into view at the top.
        tabs.getTabAt(0)!!.select()
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, "New phone chip promises two-day battery life") })
    }

    @Test
    fun anEmptyFeedShowsTheEmptyViewAndPullToRefreshReloads() {
        // A fresh account follows nothing, so with filter 0, the following feed, its list starts
        // empty.
        val email = Feeds.newAccount()
        // commit() writes at once, so the value is in place before the screen reads the filter
        // during setup.
        Feeds.prefs().edit().putInt("home_filter", 0).commit()
        val main = Feeds.openMain()
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, main.getString(R.string.nothing_s_here)) })
        val store = Backend.server.store()
        // The follow is added straight to the store under its lock; the screen only sees it on its
        // next load.
        synchronized(store) { store.accountByEmail(email).sources.add("sportsdesk") } // followed elsewhere
        // pullToRefresh also asserts that the swipe layout stays enabled while the empty view
        // shows.
        Feeds.pullToRefresh(Feeds.homeFeed(main))
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, "Late winner sends United top of the table") })
        assertFalse(Feeds.homeShows(main, main.getString(R.string.nothing_s_here)))
    }

    @Test
    fun searchesLeaveNoIdleThreadBehind() {
        Feeds.signIn("ada@example.com", "engine1843")
        // A presenter built for search alone, with no screen around it.
        val search = HomeFeedPresenter(Feeds.app, inSearch = true)
        // Pool threads already alive are counted first, so that only threads the searches add make
        // up the difference.
        val before = Feeds.executorThreads()
        repeat(10) {
            search.search("chip")
            Thread.sleep(300) // each search answers on its own thread
        }
        // Counted before destroy(), so any idle threads the ten searches left are still alive;
        // four or fewer extra threads pass.
        val grown = Feeds.executorThreads() - before
        search.destroy()
        assertTrue("$grown more threads", grown < 5)
    }

    @Test
    fun theEmptyRowsOffsetFollowsEachScheduledUpdate() {
        // A bare Activity hosts the FeedView alone, 200 px tall.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val feed = FeedView(activity)
        activity.setContentView(feed, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200))
        // The expected offset is this screen height minus the view's height: with a screen of 1920
        // and a height of 200, the wait looks for 1720.
        val screen = feed.emptyAdapter!!.screenHeight
        feed.scheduleUpdate()
        assertTrue(Feeds.waitFor { feed.emptyAdjust == screen - 200 })
        // Shrinking the view to 100 px and scheduling again must move the offset to screen - 100,
        // so each update works from the current height.
        feed.layoutParams = feed.layoutParams.apply { height = 100 }
        feed.scheduleUpdate()
        assertTrue("offset ${feed.emptyAdjust}", Feeds.waitFor { feed.emptyAdjust == screen - 100 })
    }

    @Test
    fun aStoryRowReboundBeforeItsPictureLoadsShowsNoPicture() {
        // A local file URL keeps the image load off the network.
        val url = Feeds.pictureUrl()
        // View type 0 gives a story row holder, created in a throwaway FrameLayout with the themed
        // context.
        val holder = FeedAdapter(Feeds.themed(), IntentRelay()).onCreateViewHolder(FrameLayout(Feeds.themed()), 0) as FeedItemViewHolder
        val gson = Gson()
        // Binding a story with one media URL starts a picture load for this row.
        holder.bind(StoryItem(gson.fromJson("{id:'p1',title:'With a picture',media:[{url:'$url'}]}", ContentItem::class.java)))
        // The same holder is rebound to a story without media before that load has answered.
        holder.bind(StoryItem(gson.fromJson("{id:'p2',title:'Text alone'}", ContentItem::class.java)))
        // Waits until loads of the URL, the first one included, have answered.
        Feeds.awaitImage(url)
        // The late picture must not bring back the media area for the text-only story.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.layoutContentFeedMedia).visibility)
    }

    @Test
    fun aFailedLoadShowsTheErrorAndRetryLoadsBehindAShimmer() {
        Feeds.signIn("ada@example.com", "engine1843")
        // The base URL is saved so it can be put back once the screen has opened against a failing
        // address.
        val base = System.getProperty("api.base.url")
        val main: ActivityMain
        try {
            // The screen opens with this base URL, so its first load goes to port 9 on the
            // loopback address and, as the wait below requires, fails.
            System.setProperty("api.base.url", "https://127.0.0.1:9")
            main = Feeds.openMain()
            assertTrue(Feeds.waitFor { Feeds.homeShows(main, main.getString(R.string.looks_like_something_is_not_working)) })
        } finally {
            // Restored in finally so that the retry below and later tests load from the usual
            // backend.
            System.setProperty("api.base.url", base)
        }
        val feed = Feeds.homeFeed(main)
        // The retry, by pull, now goes to the restored URL.
        Feeds.pullToRefresh(feed)
        // One main-thread task at a time: the shimmer row is listed while the page is on its way.
        val looper = shadowOf(Looper.getMainLooper())
        var shimmer = false
        for (i in 0 until 20000) {
            // When no task is due, sleeps 1 ms so background threads can post; otherwise runs
            // exactly one task, so the state between tasks can be checked.
            if (looper.nextScheduledTaskTime == Duration.ZERO) Thread.sleep(1) else looper.runOneTask()
            // The shimmer state is the list shown, exactly one shimmer row and no stories yet.
            shimmer = feed.recyclerView.isShown && feed.shimmerAdapter!!.itemCount == 1 && Feeds.storyCount(feed) == 0
            // Stops at the shimmer, or once stories have arrived; in that case the shimmer was
            // never seen and the assert below fails.
            if (shimmer || Feeds.storyCount(feed) > 0) break
        }
        assertTrue("no shimmer while loading", shimmer)
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, "New phone chip promises two-day battery life") })
    }
}
