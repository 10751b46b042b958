package ng.catchup.android

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.util.AppSetup
import ng.catchup.android.activities.ActivityMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A story card's actions on the home tab: open, like, save, share and the more menu. */
@RunWith(RobolectricTestRunner::class)
class StoryActionsTest {

    /**
     * The story card is found by this title; the tests assume it is story s01 from source
     * techdaily.
     */
    private val title = "New phone chip promises two-day battery life"

    private fun openHome(): ActivityMain {
        val main = Feeds.openMain()
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, title) })
        return main
    }

    /** The card's view with [id], looked up afresh (rows are rebound). */
    private fun <T : View> onCard(main: ActivityMain, id: Int): T = Feeds.cardOf(Feeds.homeFeed(main), title).findViewById(id)

    /**
     * Reads the counter label under the action; a hidden label reads as "", which is how a zero
     * count shows.
     */
    private fun count(main: ActivityMain, id: Int) =
        onCard<View>(main, id).findViewById<TextView>(R.id.textFeedActionText).let { if (it.visibility == View.VISIBLE) it.text.toString() else "" }

    private fun store() = Backend.server.store()

    /** The next activity [main] starts, once the tap has gone through. */
    private fun started(main: ActivityMain): Intent {
        var next: Intent? = null
        // The lambda assigns next on each poll; once waitFor succeeds it is non-null, so the !!
        // below holds.
        assertTrue("nothing started", Feeds.waitFor { next = shadowOf(main).nextStartedActivity; next != null })
        return next!!
    }

    /**
     * Counts the accounts in the store whose likes contain s01, across all accounts.
     */
    private fun likes() = synchronized(store()) { store().accounts.values.count { "s01" in it.likes } }

    @Test
    fun tappingTheStoryOpensItsLinkWithTheUsersId() {
        // A known account; the opened link below carries its id u1 as a query parameter.
        Feeds.signIn("ada@example.com", "engine1843")
        val main = openHome()
        Feeds.tap(Feeds.homeFeed(main), title)
        val opened = started(main)
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://techdaily.example/s01?user=u1", opened.dataString)
    }

    @Test
    fun likeAndUnlikeChangeTheCountAtOnceAndTheServerStoresThem() {
        // A fresh account, so the first tap likes and the second unlikes.
        val email = Feeds.newAccount()
        val main = openHome()
        val before = likes()
        onCard<View>(main, R.id.likeAction).performClick()
        // The label must use AppSetup.formatCount; with before = 0 it must show formatCount(1)
        // right after the tap.
        assertTrue(Feeds.waitFor { AppSetup.formatCount(before + 1) == count(main, R.id.likeAction) })
        assertTrue(Feeds.waitFor { synchronized(store()) { "s01" in store().accountByEmail(email).likes } })
        onCard<View>(main, R.id.likeAction).performClick()
        // After unliking, the label returns to formatCount(before), or to the hidden "" when
        // before was 0.
        assertTrue(Feeds.waitFor { (if (before > 0) AppSetup.formatCount(before) else "") == count(main, R.id.likeAction) })
        assertTrue(Feeds.waitFor { synchronized(store()) { "s01" !in store().accountByEmail(email).likes } })
    }

    @Test
    fun aRefusedLikeRevertsAndShowsTheServersMessage() {
        Feeds.newAccount()
        val main = openHome()
        val before = count(main, R.id.likeAction)
        // Removing s01 makes the server refuse the like; finally puts it back, so the store is
        // restored even if an assertion fails.
        val story = synchronized(store()) { store().stories.remove("s01") } // taken down meanwhile
        try {
            onCard<View>(main, R.id.likeAction).performClick()
            // The server's message may appear in any TextView under the root, so the whole tree is
            // searched.
            assertTrue(Feeds.waitFor { Feeds.all(Feeds.root(main), TextView::class.java).any { it.text.toString() == "There is no story s01." } })
            // The count that the tap raised at once must fall back to its value before the tap.
            assertEquals(before, count(main, R.id.likeAction))
        } finally {
            synchronized(store()) { store().stories["s01"] = story }
        }
    }

    @Test
    fun saveAndUnsaveReachTheServer() {
        val email = Feeds.newAccount()
        val main = openHome()
        onCard<View>(main, R.id.saveAction).performClick()
        assertTrue(Feeds.waitFor { synchronized(store()) { "s01" in store().accountByEmail(email).saves } })
        onCard<View>(main, R.id.saveAction).performClick()
        assertTrue(Feeds.waitFor { synchronized(store()) { "s01" !in store().accountByEmail(email).saves } })
    }

    @Test
    fun shareOffersTheTitleAndLink() {
        Feeds.signIn("ada@example.com", "engine1843")
        val main = openHome()
        onCard<View>(main, R.id.shareAction).performClick()
        val chooser = started(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT: title, a blank line, then the
        // content link, not the source link opened by a tap.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("$title\n\nhttps://newsfeed.example/content/s01", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theMoreMenuFollowsTheStorysSource() {
        val email = Feeds.newAccount()
        val main = openHome()
        onCard<View>(main, R.id.buttonFeedHeaderAction).performClick()
        // Dialog options are picked by their shown label, so this string must match the menu text.
        Feeds.tapInDialog("Follow Tech Daily")
        assertTrue(Feeds.waitFor { synchronized(store()) { "techdaily" in store().accountByEmail(email).sources } })
    }

    @Test
    fun theMoreMenuCopiesTheLinkAndOpensMoreFromTheSource() {
        Feeds.signIn("ada@example.com", "engine1843")
        val main = openHome()
        onCard<View>(main, R.id.buttonFeedHeaderAction).performClick()
        Feeds.tapInDialog(main.getString(R.string.copy_link))
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://newsfeed.example/content/s01", clip.getItemAt(0).text.toString())
        // The menu is opened again for the second option.
        onCard<View>(main, R.id.buttonFeedHeaderAction).performClick()
        Feeds.tapInDialog("More from Tech Daily")
        val page = started(main)
        // Only the quoted source id is checked inside the "source" extra, not the rest of its
        // text.
        assertEquals(122, page.getIntExtra("proxy", 0))
        assertTrue(page.getStringExtra("source")!!.contains("\"techdaily\""))
    }
}
