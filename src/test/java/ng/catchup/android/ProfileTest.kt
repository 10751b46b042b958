/*
 * Package-level helpers shared by the UI tests, followed by ProfileTest, which checks the profile
 * tab, another user's profile, follow lists, the website link, a refused unfollow and a photo
 * upload. signIn runs the app's own sign-in task, so the session ends up in the app the same way a
 * real sign-in puts it there. Everything else drives views and waits through waitUntil. waitUntil
 * idles the main looper and sleeps between checks, so server replies that arrive on other threads
 * get delivered. nextStarted and waitForStarted consume the recorded activity starts, so each
 * start can be read only once.
 */
package ng.catchup.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.UserApi
import app.api.ProfileUrlType
import app.network.ApiClient
import app.network.PhotoFile
import app.network.PhotoUpload
import app.profile.ProfileItem
import app.profile.ProfileUrl
import app.user.follow.ProfileItemState
import com.google.gson.Gson
import app.api.SignInTask
import app.auth.UserLoginResult
import app.network.ApiError
import app.prompt.AppContext
import com.google.android.material.tabs.TabLayout
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Signs in through the app's sign-in task; a new google identity makes a new account with this username. */
internal fun signIn(type: String, token: String, secret: String? = null, username: String? = null) {
    // When a username is given, the account is first created or signed in directly in the store,
    // under its lock, with a display name built from the username; for example, "paula" gives
    // "Paula Tester". The account whose identity equals the token then gets that username.
    val store = Backend.server.store()
    if (username != null) synchronized(store) {
        store.signIn(type, token, secret, username.replaceFirstChar { it.uppercase() } + " Tester")
        store.accounts.values.first { it.identity == token }.username = username
    }
    val app = RuntimeEnvironment.getApplication()
    // run() executes the task on this thread; the result is forced non-null, so a failed sign-in
    // throws here instead of leaving the app signed out.
    SignInTask(type, token, secret, null, null, UserApi(app)) { _: ApiError?, result: UserLoginResult? ->
        AppContext.saveLoginResult(app, result!!)
    }.run()
    // Runs whatever the saved login posted to the main looper.
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Each pair becomes a String extra on top of the screen code in "proxy".
 */
internal fun open(proxy: Int, vararg extras: Pair<String, String>): Activity {
    val app = RuntimeEnvironment.getApplication()
    val intent = Intent(app, ActivityBase::class.java).putExtra("proxy", proxy)
    extras.forEach { intent.putExtra(it.first, it.second) }
    return Robolectric.buildActivity(ActivityBase::class.java, intent).setup().get()
}

/** Runs the main looper while background calls answer, until the condition holds (or 10 s pass). */
internal fun waitUntil(condition: () -> Boolean): Boolean {
    // 100 rounds of idle, check, then a 100 ms sleep, which is about 10 seconds in all; the
    // condition is always checked after an idle, so main-thread callbacks have run first.
    repeat(100) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return true
        Thread.sleep(100)
    }
    return false
}

/** The shown TextView whose text is this (or holds it, with [part]). */
internal fun findText(view: View, text: String, part: Boolean = false): TextView? {
    // Only views that are shown count; with part set, a substring match is enough.
    if (view is TextView && view.isShown && view.text.toString().let { if (part) it.contains(text) else it == text }) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text, part)?.let { return it }
    return null
}

internal fun Activity.waitForText(text: String, part: Boolean = false): TextView? {
    var found: TextView? = null
    // The lambda stores each attempt in found, so the last successful lookup is returned, or null
    // after the timeout.
    waitUntil { found = findText(window.decorView, text, part); found != null }
    return found
}

/** Taps the view, or the nearest parent that takes clicks, as a finger would. */
internal fun View.tap() {
    var v: View? = this
    // Climbs parents until one has a click listener; when none has one, the view itself is
    // clicked.
    while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
    (v ?: this).performClick()
}

/**
 * nextStartedActivity removes the intent it returns, so calling this twice yields different
 * starts.
 */
internal fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Waits for the next activity that the app starts. */
internal fun waitForStarted(): Intent? {
    var next: Intent? = null
    waitUntil { next = nextStarted(); next != null }
    return next
}

/** Every shown text of the screen, for failure messages. */
internal fun Activity.texts(): List<String> {
    val all = ArrayList<String>()
    fun walk(v: View) {
        if (v is TextView && v.isShown) all.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(window.decorView)
    return all
}

/** Profiles (issue 12): the profile tab, another user's profile, follow lists and the website link. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun theProfileTabShowsTheSignedInUserAndTheirLikes() {
        signIn("email", "ada@example.com", "engine1843")
        val main = Robolectric.buildActivity(ActivityMain::class.java).setup().get()
        // The content root's last child is taken to be the TabLayout, and tab 4 is the profile
        // tab.
        val root = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (root.getChildAt(root.childCount - 1) as TabLayout).getTabAt(4)!!.view.performClick()
        for (text in listOf("Ada Lovelace", "@ada", "Reads everything about computing.", "London", "2 followers", "1 Following",
                "New phone chip promises two-day battery life"))
            assertTrue("profile tab lacks $text", main.waitForText(text) != null)
        main.waitForText("Settings")!!.tap()
        // The Settings entry opens ActivityBase with screen code 1204.
        assertEquals(1204, waitForStarted()!!.getIntExtra("proxy", 0))
    }

    @Test
    fun anotherUsersProfileFollowsAndUnfollows() {
        signIn("google", "google-token-paula", username = "paula")
        val screen = open(1202, "username" to "grace")
        assertTrue(screen.waitForText("Debugging the news.") != null)
        // Waiting for the follower count first ensures the profile has loaded before Follow is
        // tapped.
        screen.waitForText("1 followers")!!
        screen.waitForText("Follow")!!.performClick()
        // The count rises at once on screen, and the store is checked separately below.
        assertTrue(screen.waitForText("2 followers") != null)
        val store = Backend.server.store()
        // "u2" is the store id of the followed user grace, and it must reach paula's following
        // list.
        assertTrue(waitUntil { synchronized(store) { store.accountByUsername("paula").following.contains("u2") } })
        screen.waitForText("Unfollow")!!.performClick()
        assertTrue(screen.waitForText("1 followers") != null)
        assertTrue(waitUntil { synchronized(store) { store.accountByUsername("paula").following.isEmpty() } })
    }

    @Test
    fun theFollowerCountOpensTheListAndARowOpensThatProfile() {
        signIn("google", "google-token-fred", username = "fred")
        // Tapping the follower count starts the follow list screen, which is then built from that
        // intent.
        open(1202, "username" to "ada").waitForText("2 followers")!!.performClick()
        val list = waitForStarted()!!
        val screen = Robolectric.buildActivity(ActivityBase::class.java, list).setup().get()
        assertTrue(screen.waitForText("linus") != null)
        screen.waitForText("grace")!!.tap()
        val next = waitForStarted()!!
        assertEquals(1202, next.getIntExtra("proxy", 0))
        assertEquals("grace", next.getStringExtra("username"))
    }

    @Test
    fun theWebsiteLinkOpensInTheBrowser() {
        val store = Backend.server.store()
        signIn("google", "google-token-wanda", username = "wanda")
        synchronized(store) { store.accountByUsername("wanda").apply { url = "wanda.example.org"; location = "Lima" } }
        open(1202, "username" to "wanda").waitForText("wanda.example.org")!!.tap()
        val view = waitForStarted()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://wanda.example.org", view.dataString)
    }

    @Test
    fun aRefusedUnfollowIsUndoneAndReportedToTheCaller() {
        signIn("google", "google-token-uma", username = "uma")
        // Gson reads this lenient JSON, with unquoted names and single quotes. The id u99 matches
        // no account in the store, so the server refuses the unfollow.
        val gone = Gson().fromJson("{id:'u99',username:'nobody',followers:3,followed:true}", ProfileItem::class.java)
        val profile = ProfileItemState(gone)
        var done: Boolean? = null
        profile.toggleFollow(Feeds.themed(), null, null) { _, ok -> done = ok }
        assertTrue(waitUntil { done != null })
        assertEquals(false, done)
        // After the refusal, the local state is rolled back to followed, and the callback reported
        // false.
        assertTrue(profile.model!!.followed)
    }

    @Test
    fun anUploadWithANumberAmongItsFieldsGoesThrough() {
        signIn("email", "ada@example.com", "engine1843")
        val client = ApiClient(RuntimeEnvironment.getApplication())
        val photo = PhotoFile("me.png", Feeds.picture)
        var answered = false
        var url: ProfileUrl? = null
        // The field map mixes a String with an Int (90), so the multipart upload must turn
        // non-string values into form fields; acquireSession sends the request with the signed-in
        // session.
        client.acquireSession(PhotoUpload(client, photo, hashMapOf<String, Any>("type" to "avatar", "quality" to 90), ProfileUrlType().type) { _: ApiError?, result: ProfileUrl? ->
            url = result
            answered = true
        })
        assertTrue(waitUntil { answered })
        assertTrue(url!!.url.isNotEmpty())
    }
}
