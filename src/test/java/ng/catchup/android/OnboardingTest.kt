/*
 * Robolectric tests for the screens a new account goes through after signing in: username setup,
 * then choosing sources and topics, plus the same chooser when it is used outside onboarding. Each
 * test creates a fresh account through the sign-up and sign-in forms. It then drives the views
 * directly and waits with settle until intents are started. Results are read from the started
 * intents, from the shared prefs flags and from the server store, which is always read under its
 * lock. One test changes the store's source limit and puts it back in a finally block, because the
 * store is shared with the other tests.
 */
package ng.catchup.android

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.BasicInput
import ng.catchup.android.components.input.views.InputView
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
import org.robolectric.Shadows.shadowOf

/** Username setup (107) and the choice of sources and topics (120) after a new account signs in. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    /**
     * Getters rather than stored values, so each access gets the current application and store.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = Backend.server.store()

    private fun open(intent: Intent): Activity {
        return Robolectric.buildActivity(ActivityBase::class.java, intent).setup().get()
    }

    private fun open(proxy: Int) = open(Intent(app, ActivityBase::class.java).putExtra("proxy", proxy))

    /**
     * reified lets callers write find<InputView>(root) without passing the class.
     */
    private inline fun <reified T : View> find(view: View): T? = findOf(T::class.java, view)

    /**
     * A depth-first search that checks the view itself first and then its children in order; it
     * returns the first match, or null when no view in the tree has the type.
     */
    private fun <T : View> findOf(type: Class<T>, view: View): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) findOf(type, view.getChildAt(i))?.let { return it }
        return null
    }

    private fun shows(screen: Activity, text: String) = findText(screen.window.decorView, text) != null

    /**
     * A BasicButton wraps the view that takes the click, so the tap goes to its first child;
     * settle lets the reaction run.
     */
    private fun tapButton(button: BasicButton) {
        button.getChildAt(0).performClick()
        settle()
    }

    /** Signs up a new account (105), signs it in on the screen that opens next (104) and returns the one after. */
    private fun newAccount(email: String): Intent {
        // It starts at the sign-up form (105). The first loop taps sign-up, and the second taps
        // sign-in on the screen that sign-up started. The intent returned is the one that sign-in
        // started.
        var next = Intent(app, ActivityBase::class.java).putExtra("proxy", 105)
        for (button in listOf(R.id.buttonSignup, R.id.buttonSignIn)) {
            val screen = open(next)
            screen.findViewById<BasicInput>(R.id.inputEmail).setInput(email)
            screen.findViewById<BasicInput>(R.id.inputPassword).setInput("secret99")
            (screen.findViewById<ViewGroup>(button)).getChildAt(0).performClick()
            // peekNextStartedActivity leaves the intent in place while waiting;
            // nextStartedActivity then removes it, so the next round sees only new starts.
            settle { shadowOf(app).peekNextStartedActivity() != null }
            next = shadowOf(app).nextStartedActivity
        }
        return next
    }

    @Test
    fun aFreeUsernameIsCheckedSavedAndTheUserGoesOnToTheSources() {
        val screen = open(newAccount("reader.one@example.com"))
        val input = find<InputView>(screen.window.decorView)!!
        // Typing makes the input check the name with the server; the check mark (buttonRight)
        // appears only once the answer says the name is free.
        input.getEditText().setText("reader_one")
        val check = input.findViewById<View>(R.id.buttonRight)
        settle { check.isShown }
        assertTrue("the check mark shows the name is free", check.isShown)
        tapButton(find<BasicButton>(screen.window.decorView)!!)
        // The saved username leads to the sources chooser (120) in onboarding mode.
        settle { shadowOf(app).peekNextStartedActivity() != null }
        val next = shadowOf(app).nextStartedActivity
        assertEquals(120, next.getIntExtra("proxy", 0))
        assertTrue(next.getBooleanExtra("onboard", false))
        assertTrue(prefs().getBoolean("flag_username", false))
        synchronized(store) { assertEquals("reader_one", store.accountByEmail("reader.one@example.com").username) }
    }

    @Test
    fun aTakenOrEmptyUsernameShowsItsError() {
        val screen = open(newAccount("reader.two@example.com"))
        // Submitting with nothing typed shows the empty-name message and stays on this screen.
        tapButton(find<BasicButton>(screen.window.decorView)!!)
        assertTrue(shows(screen, app.getString(R.string.username_validation_zero)))
        // "ada" already belongs to an existing account, so the server check reports it as taken.
        find<InputView>(screen.window.decorView)!!.getEditText().setText("ada")
        settle { shows(screen, app.getString(R.string.username_already_taken)) }
        assertTrue(shows(screen, app.getString(R.string.username_already_taken)))
        // Neither failed attempt may mark the username step as done.
        assertFalse(prefs().getBoolean("flag_username", false))
    }

    @Test
    fun skippingTheUsernameSetsOnlyTheFlag() {
        val screen = open(newAccount("reader.three@example.com"))
        // The nav bar's right text skips the step: the flag is set and the account keeps a null
        // username.
        screen.findViewById<View>(R.id.navBarRightText).performClick()
        settle { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(120, shadowOf(app).nextStartedActivity.getIntExtra("proxy", 0))
        assertTrue(prefs().getBoolean("flag_username", false))
        synchronized(store) { assertNull(store.accountByEmail("reader.three@example.com").username) }
    }

    /** A new account that skipped the username: routing opens the sources (120) as onboarding. */
    private fun onboarding(email: String): Activity {
        val username = open(newAccount(email))
        username.findViewById<View>(R.id.navBarRightText).performClick()
        settle { shadowOf(app).peekNextStartedActivity() != null }
        return open(shadowOf(app).nextStartedActivity)
    }

    /** Taps the list row (its layoutRow) that shows [title]. */
    private fun tapRow(screen: Activity, title: String) {
        settle { shows(screen, title) }
        var view: View = findText(screen.window.decorView, title)!!
        // Climbs parents from the title until it reaches the view with id layoutRow, which is the
        // one that takes the tap; the title must sit inside such a row.
        while (view.id != R.id.layoutRow) view = view.parent as View
        view.performClick()
        settle()
    }

    /**
     * Looks for the button inside the SelectionView, so the chooser's own submit is tapped and not
     * some other BasicButton on the screen.
     */
    private fun submit(screen: Activity) = tapButton(find<BasicButton>(find<SelectionView>(screen.window.decorView)!!)!!)

    private fun nextStarted(): Intent {
        settle { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun onboardingSubmitsTheChosenSourcesThenTopicsAndOpensTheMainScreen() {
        val sources = onboarding("picker.one@example.com")
        tapRow(sources, "World Wire")
        tapRow(sources, "Green Planet")
        submit(sources)
        val next = nextStarted()
        assertEquals(120, next.getIntExtra("proxy", 0))
        // The sources chooser hands over to the same screen code with listing 1, which lists the
        // topics.
        assertEquals(1, next.getIntExtra("listing", 0))
        val topics = open(next)
        tapRow(topics, "Climate")
        submit(topics)
        assertEquals(ActivityMain::class.java.name, nextStarted().component!!.className)
        assertTrue(prefs().getBoolean("flag_onboarded", false))
        synchronized(store) {
            val account = store.accountByEmail("picker.one@example.com")
            // The sources are stored in the order the rows were tapped.
            assertEquals(listOf("worldwire", "greenplanet"), account.sources.toList())
            assertEquals(listOf("climate"), account.tags.toList())
        }
    }

    @Test
    fun aRowTappedTwiceIsDeselectedAndTheLimitShowsItsNotice() {
        // The limit is set to one source before the chooser opens; the finally block sets it back
        // to 10 even when an assertion fails.
        synchronized(store) { store.config.maxSource = 1 }
        try {
            val sources = onboarding("picker.two@example.com")
            // Two taps on World Wire select it and then deselect it, which frees the one slot.
            // Tech Daily takes the slot, and the Sports Desk tap is refused with the limit notice.
            tapRow(sources, "World Wire")
            tapRow(sources, "World Wire")
            tapRow(sources, "Tech Daily")
            tapRow(sources, "Sports Desk")
            assertTrue(shows(sources, app.getString(R.string.notice_max_sources)))
            submit(sources)
            nextStarted()
            synchronized(store) { assertEquals(listOf("techdaily"), store.accountByEmail("picker.two@example.com").sources.toList()) }
        } finally {
            synchronized(store) { store.config.maxSource = 10 }
        }
    }

    @Test
    fun searchNarrowsTheListAndCancelBringsItBack() {
        val sources = onboarding("picker.three@example.com")
        settle { shows(sources, "Tech Daily") }
        val search = find<InputView>(sources.window.decorView)!!
        // The edit text is focused before typing, as a user's tap would focus it.
        search.getEditText().requestFocus()
        search.getEditText().setText("green")
        // The wait needs both conditions, so it also waits for Tech Daily to be filtered out, not
        // only for Green Planet to appear.
        settle { shows(sources, "Green Planet") && !shows(sources, "Tech Daily") }
        assertTrue(shows(sources, "Green Planet"))
        assertFalse(shows(sources, "Tech Daily"))
        // Cancel clears the query, and the full list comes back.
        findText(sources.window.decorView, app.getString(R.string.cancel))!!.performClick()
        settle { shows(sources, "Tech Daily") }
        assertTrue(shows(sources, "Tech Daily"))
    }

    @Test
    fun skippingTheSourcesWhileOnboardingGoesOnToTheTopics() {
        val sources = onboarding("picker.four@example.com")
        // Skipping the sources still marks onboarding done and moves on to the topics (listing 1).
        sources.findViewById<View>(R.id.navBarRightText).performClick()
        val next = nextStarted()
        assertEquals(1, next.getIntExtra("listing", 0))
        assertTrue(prefs().getBoolean("flag_onboarded", false))
    }

    @Test
    fun outsideOnboardingTheScreenEditsTheSubscriptionsAndReturns() {
        // Used only to get a signed-in account; the intent it returns is not opened.
        newAccount("picker.five@example.com")
        // Sports Desk is subscribed directly in the store, so the chooser opens with it already
        // selected.
        synchronized(store) { store.accountByEmail("picker.five@example.com").sources.add("sportsdesk") }
        // Without the onboard extra the chooser edits the existing subscriptions. Tapping Sports
        // Desk below deselects it, and tapping Money Matters adds it.
        val screen = open(Intent(app, ActivityBase::class.java).putExtra("proxy", 120).putExtra("listing", 0).putExtra("action", 1))
        tapRow(screen, "Sports Desk")
        tapRow(screen, "Money Matters")
        submit(screen)
        // Outside onboarding the submit closes the screen instead of starting another one.
        settle { screen.isFinishing }
        assertTrue(screen.isFinishing)
        synchronized(store) { assertEquals(listOf("moneymatters"), store.accountByEmail("picker.five@example.com").sources.toList()) }
    }
}
