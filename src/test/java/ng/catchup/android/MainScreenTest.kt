/*
 * Robolectric tests of the main screen cover its tab pages, the notification badge, the rating
 * prompt and the update screen, run against the test backend. Steps holds the shared helpers:
 * signIn saves a login into AppContext, main builds and sets up ActivityMain, and controller
 * reaches its MainController for the tabs, pager and pages. idle alternates looper time with real
 * sleeps so that background answers land, and the finders walk the view tree depth first. Tests
 * sign in and write preferences before opening the screen, which reads them when it starts.
 */
package ng.catchup.android

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.UserApi
import app.api.SignInTask
import app.auth.UserLoginResult
import app.main.MainController
import app.network.ApiError
import app.prompt.AppContext
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.modules.feed.views.FeedView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Shared steps of the main-screen, notification and deep-link tests. */
internal object Steps {
    val app: Context get() = RuntimeEnvironment.getApplication()

    fun prefs() = app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE)

    /** Signs in through the app's sign-in task: "email" with a password, or a provider identity. */
    fun signIn(type: String, token: String, secret: String? = null) {
        // The login result is saved from the task's callback; a provider sign-in passes no secret.
        SignInTask(type, token, secret, null, "Test $token", UserApi(app)) { _: ApiError?, result: UserLoginResult? ->
            AppContext.saveLoginResult(app, result!!)
        }.run()
        // Five rounds of idling let the saved login and anything it posted settle.
        idle(5)
    }

    /**
     * Each round moves the looper clock 50 ms and then sleeps 50 ms of real time.
     */
    fun idle(rounds: Int = 30) = repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(50)
    }

    fun main(intent: Intent? = null): ActivityController<ActivityMain> =
        Robolectric.buildActivity(ActivityMain::class.java, intent).setup()

    /**
     * getController() is cast to MainController, through which tests reach the tab bar, pager and
     * pages.
     */
    fun controller(screen: ActivityMain) = screen.getController() as MainController

    /**
     * The tab's fragment must already exist and have its view, or requireView throws.
     */
    fun page(screen: ActivityMain, tab: Int): View = controller(screen).adapterMainTab.getTabItem(tab).fragment!!.requireView()

    fun tapTab(screen: ActivityMain, tab: Int) {
        // Clicks the tab's own view, as a finger would, rather than selecting the tab in code.
        controller(screen).tabLayout.getTabAt(tab)!!.view.performClick()
        idle(5)
    }

    /** Waits until a text view holding [part] shows under the view that [root] gives. */
    fun waitForText(part: String, root: () -> View): TextView? {
        // root is a function so the page is looked up afresh in each of the 200 rounds, each
        // followed by a single idle.
        repeat(200) {
            findText(root(), part)?.let { return it }
            idle(1)
        }
        return null
    }

    fun findText(view: View, part: String): TextView? {
        // Unlike Feeds.findText, hidden views also match here.
        if (view is TextView && view.text.toString().contains(part, ignoreCase = true)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), part)?.let { return it }
        return null
    }

    /**
     * Whole-text match, for when a substring would also hit other texts.
     */
    fun findExact(view: View, text: String): TextView? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findExact(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /**
     * reified T lets callers write find<FeedView>(view) without passing a class.
     */
    inline fun <reified T : View> find(view: View): T? = find(view, T::class.java)

    fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }

    /** Taps the row that holds [view]: its nearest ancestor with a click listener. */
    fun tapRow(view: View) {
        var v: View? = view
        // Stops at the view root, where parent is not a View; v!! then throws.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
        idle(10)
    }

    /** Every activity started since the last call. */
    fun started(): List<Intent> {
        val shadow = shadowOf(RuntimeEnvironment.getApplication())
        // nextStartedActivity pops one intent per call and gives null once none are left, which
        // ends the sequence; each call therefore also empties the queue.
        return generateSequence { shadow.nextStartedActivity }.toList()
    }

    /**
     * The store page of this app's own package.
     */
    fun isStore(intent: Intent) = intent.action == Intent.ACTION_VIEW &&
        intent.data.toString() == "market://details?id=${app.packageName}"
}

/** Issue 7: the main screen's tabs and badge, the rating prompt and the update screen. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun iconColor(screen: ActivityMain, tab: Int): Int {
        // The tab's custom view holds its icon as the first child, and the tint's default colour
        // tells whether the tab is selected.
        val icon = (Steps.controller(screen).tabLayout.getTabAt(tab)!!.customView as ViewGroup).getChildAt(0) as ImageView
        return icon.imageTintList!!.defaultColor
    }

    @Test
    fun tabsShowTheirPagesAndReselectingHomeScrollsItToTheTop() {
        Steps.signIn("email", "ada@example.com", "engine1843")
        val screen = Steps.main().get()
        assertNotNull(Steps.waitForText("New phone chip promises two-day battery life") { Steps.page(screen, 0) })

        // Tab 3 is the notifications page.
        Steps.tapTab(screen, 3)
        assertEquals(3, Steps.controller(screen).viewPager.currentItem)
        assertNotNull(Steps.waitForText("Grace Hopper followed you") { Steps.page(screen, 3) })
        // The selected tab's icon takes colorPrimary while the other icons take iconFade.
        assertEquals(ContextCompat.getColor(screen, R.color.colorPrimary), iconColor(screen, 3))
        assertEquals(ContextCompat.getColor(screen, R.color.iconFade), iconColor(screen, 0))

        Steps.tapTab(screen, 0)
        val list = Steps.find<FeedView>(Steps.page(screen, 0))!!.recyclerItems
        // Scrolls away from the top so the reselect below has something to undo.
        list.scrollToPosition(12)
        Steps.idle(10)
        val layout = list.layoutManager as LinearLayoutManager
        assertTrue(layout.findFirstVisibleItemPosition() > 0)
        Steps.tapTab(screen, 0)
        // Forty rounds leave time for the scroll back to the top to finish.
        Steps.idle(40)
        assertEquals(0, layout.findFirstVisibleItemPosition())
    }

    @Test
    fun theNotificationsTabShowsThePushBadgeAndOpeningAPushLowersIt() {
        Steps.signIn("email", "ada@example.com", "engine1843")
        // Two unread pushes are stored before the screen opens, so the badge shows 2 from setup
        // on.
        Steps.prefs().edit().putInt("push_badge", 2).commit()
        val main = Steps.main()
        val badgeHolder = Steps.controller(main.get()).notificationTab
        assertTrue(Steps.findText(badgeHolder, "2")!!.isShown)

        // A new intent with action push, as opening a notification delivers, lowers the stored
        // count by one: 2 becomes 1.
        main.newIntent(Intent(Steps.app, ActivityMain::class.java).setAction("push"))
        Steps.idle(5)
        assertEquals(1, Steps.prefs().getInt("push_badge", 0))
        assertTrue(Steps.findText(badgeHolder, "1")!!.isShown)
    }

    /** Ten launches and five events reach the prompt; the version stored is the app's own. */
    private fun promptDue(): AlertDialog {
        Steps.signIn("email", "ada@example.com", "engine1843")
        val version = Steps.app.packageManager.getPackageInfo(Steps.app.packageName, 0).versionCode
        // Nine launches are stored, so opening the screen makes ten; with five events and the
        // current version code, the counts are not reset.
        Steps.prefs().edit().putLong("launch_count", 9).putLong("event_count", 5)
            .putInt("version_code", version).commit()
        Steps.main()
        Steps.idle(5)
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun tap(dialog: AlertDialog, which: Int) {
        dialog.getButton(which).performClick()
        Steps.idle(5)
    }

    @Test
    fun theRatingPromptsYesOpensTheStorePage() {
        val dialog = promptDue()
        assertEquals(Steps.app.getString(R.string.do_you_like), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Empties the started-intent queue so that only intents from the tap are checked.
        Steps.started()
        tap(dialog, DialogInterface.BUTTON_POSITIVE)
        assertTrue(Steps.started().any(Steps::isStore))
        assertTrue(Steps.prefs().getBoolean("rateclicked", false))
    }

    @Test
    fun notReallyThenYesOpensTheFeedbackMail() {
        // Declining the first prompt leads on to the feedback dialog.
        tap(promptDue(), DialogInterface.BUTTON_NEGATIVE)
        val feedback = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(Steps.app.getString(R.string.would_you_feedback), feedback.findViewById<TextView>(android.R.id.message)!!.text.toString())
        Steps.started()
        tap(feedback, DialogInterface.BUTTON_POSITIVE)
        @Suppress("DEPRECATION")
        val mail = Steps.started().single { it.action == Intent.ACTION_CHOOSER }.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals(Steps.app.getString(R.string.app_feedback_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }

    @Test
    fun notReallyThenNoThanksStopsThePrompt() {
        tap(promptDue(), DialogInterface.BUTTON_NEGATIVE)
        tap(ShadowDialog.getLatestDialog() as AlertDialog, DialogInterface.BUTTON_NEGATIVE)
        // Declining both dialogs stores dontshow.
        assertTrue(Steps.prefs().getBoolean("dontshow", false))
    }

    @Test
    fun aNewVersionCountsLaunchesAndEventsAgain() {
        Steps.signIn("email", "ada@example.com", "engine1843")
        // Version code 0 differs from the app's own, so the counts start over: launches become 1
        // for this launch, events 0, and no prompt shows.
        Steps.prefs().edit().putLong("launch_count", 9).putLong("event_count", 5).putInt("version_code", 0).commit()
        Steps.main()
        Steps.idle(5)
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(1L, Steps.prefs().getLong("launch_count", 0))
        assertEquals(0L, Steps.prefs().getLong("event_count", -1))
    }

    /** Opens the main screen while the server asks for an update; gives the screen the app opened. */
    private fun updateScreenFromServer(status: Int): ActivityBase {
        Steps.signIn("email", "ada@example.com", "engine1843")
        val config = Backend.server.store().config
        synchronized(Backend.server.store()) {
            // The server then reports version 99.0 with the given status and message.
            config.latestVersion = "99.0"
            config.updateStatus = status
            config.updateMessage = "Version 99 is here"
        }
        val opened = try {
            Steps.main()
            Steps.idle(40)
            // The update screen is the started intent whose proxy extra equals
            // ActivityBase.UPDATE.
            Steps.started().first { it.getIntExtra("proxy", 0) == ActivityBase.UPDATE }
        } finally {
            // Cleared in finally so later tests see no pending update, even when no update screen
            // was started.
            synchronized(Backend.server.store()) { config.latestVersion = null }
        }
        // Robolectric does not launch started activities, so the update screen is built by hand
        // from the captured intent.
        return Robolectric.buildActivity(ActivityBase::class.java, opened).setup().get()
    }

    @Test
    fun anUpdateAskedByTheServerShowsItsMessageUpdateOpensTheStoreAndBackCloses() {
        // Status 0 lets the user leave the update screen.
        val screen = updateScreenFromServer(0)
        Steps.idle(5)
        assertTrue(Steps.findText(screen.window.decorView, "Version 99 is here")!!.isShown)
        Steps.started()
        Steps.findExact(screen.window.decorView, Steps.app.getString(R.string.update))!!.performClick()
        Steps.idle(5)
        assertTrue(Steps.started().any(Steps::isStore))
        // The left nav icon is the back arrow, and tapping it finishes the screen.
        screen.findViewById<View>(R.id.navBarLeftIcon).performClick()
        Steps.idle(5)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRequiredUpdateHidesTheBackArrow() {
        // Status 1 makes the update required.
        val screen = updateScreenFromServer(1)
        Steps.idle(5)
        assertFalse(screen.findViewById<View>(R.id.navBarLeftIcon).isShown)
    }
}
