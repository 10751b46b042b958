/*
 * Checks that links to the app's host (app_url plus a path) reaching ActivityMain start the
 * matching screen. The Steps helpers sign in, open the main screen, run the looper and return the
 * intents it started. Most links start ActivityBase with a proxy extra naming the screen and
 * extras holding the link's id or listing. A post link starts an ACTION_VIEW intent, and rate or
 * update links start a store page. Unknown paths and list links must start nothing and leave the
 * main screen where it was.
 */
package ng.catchup.android

import android.content.Intent
import android.net.Uri
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Issue 15: links for the app's host open their screens from the main screen. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {

    /**
     * path is appended as it is, so it must begin with a slash.
     */
    private fun view(path: String) = Intent(Intent.ACTION_VIEW, Uri.parse(Steps.app.getString(R.string.app_url) + path))

    /** Opens the main screen with [intent] as a signed-in user; gives the activities it started. */
    private fun open(intent: Intent): List<Intent> {
        // Each call signs in again, so a test can call open more than once in a row.
        Steps.signIn("email", "grace@example.com", "cobol1959")
        Steps.main(intent)
        Steps.idle(10)
        return Steps.started()
    }

    /** The one ActivityBase screen that [path] opened. */
    private fun screenFor(path: String): Intent = open(view(path)).single { it.component?.className == ActivityBase::class.java.name }

    @Test
    fun theManifestSendsTheAppsLinksToTheMainScreen() {
        val pm = Steps.app.packageManager
        // The manifest's filter sends post links to ActivityMain, but /about matches nothing
        // there.
        assertEquals(ActivityMain::class.java.name, pm.resolveActivity(view("/post/s01"), 0)!!.activityInfo.name)
        assertTrue(pm.queryIntentActivities(view("/about"), 0).none { it.activityInfo.name == ActivityMain::class.java.name })
    }

    @Test
    fun rateAndUpdateOpenTheStorePage() {
        assertTrue(open(view("/app/rate")).any(Steps::isStore))
        assertTrue(open(view("/app/update")).any(Steps::isStore))
    }

    @Test
    fun trendingOpensTheFeedList() {
        val feed = screenFor("/trending")
        assertEquals(121, feed.getIntExtra("proxy", 0))
        assertEquals(Steps.app.getString(R.string.trending), feed.getStringExtra("title"))
    }

    @Test
    fun sourcesTopicsAndTagsOpenTheSelectionWithTheirListing() {
        // Sources use listing 0, while topics and tags share listing 1.
        for ((path, listing) in listOf("/sources" to 0, "/topics" to 1, "/tags" to 1)) {
            val selection = screenFor(path)
            assertEquals(120, selection.getIntExtra("proxy", 0))
            assertEquals(listing, selection.getIntExtra("listing", -1))
        }
    }

    @Test
    fun aPostOpensTheStory() {
        val story = open(view("/post/s09")).single { it.action == Intent.ACTION_VIEW }
        // The post /post/s09 becomes a view of /content/s09 on the same host; startsWith allows
        // for anything added after that path.
        assertTrue(story.data.toString().startsWith(Steps.app.getString(R.string.app_url) + "/content/s09"))
    }

    @Test
    fun aProfileOpensTheProfileScreen() {
        val profile = screenFor("/profile/ada")
        assertEquals(1202, profile.getIntExtra("proxy", 0))
        assertEquals("ada", profile.getStringExtra("username"))
    }

    @Test
    fun aSourceOpensTheSourcePage() {
        val source = screenFor("/source/worldwire")
        assertEquals(122, source.getIntExtra("proxy", 0))
        // contains rather than equals, since the extra may hold more than the id.
        assertTrue(source.getStringExtra("source")!!.contains("worldwire"))
    }

    @Test
    fun topicsAndTagsOpenTheTopicPage() {
        for ((path, id) in listOf("/topic/climate" to "climate", "/tag/football" to "football")) {
            val topic = screenFor(path)
            assertEquals(123, topic.getIntExtra("proxy", 0))
            assertTrue(topic.getStringExtra("topic")!!.contains(id))
        }
    }

    @Test
    fun anUnknownPathAndListLinksOpenNothing() {
        // Signs in once for both paths, and each path gets a fresh main screen.
        Steps.signIn("email", "grace@example.com", "cobol1959")
        for (path in listOf("/list/weekly", "/about")) {
            val main = Steps.main(view(path))
            Steps.idle(10)
            // Neither path may start an ActivityBase screen or a view intent, finish the main
            // screen, or move its pager off the first page.
            assertTrue(Steps.started().none { it.component?.className == ActivityBase::class.java.name || it.action == Intent.ACTION_VIEW })
            assertFalse(main.get().isFinishing)
            assertEquals(0, Steps.controller(main.get()).viewPager.currentItem)
        }
    }

    @Test
    fun anOpenIntentRoutesItsLink() {
        // The open action carries the link in an extra with spaces around it, which routing has to
        // trim before it can match the profile path.
        val profile = open(Intent(Steps.app, ActivityMain::class.java).setAction("open").putExtra("link", " /profile/linus "))
            .single { it.component?.className == ActivityBase::class.java.name }
        assertEquals("linus", profile.getStringExtra("username"))
    }

    @Test
    fun aPushsLinkOpensOnTheRunningMainScreen() {
        Steps.signIn("email", "grace@example.com", "cobol1959")
        val main = Steps.main()
        Steps.idle(10)
        // Drains the intents started at launch, so only those from the push are read below.
        Steps.started()
        // newIntent delivers the push to the already running screen through onNewIntent, with a
        // bare path as its data.
        main.newIntent(Intent(Steps.app, ActivityMain::class.java).setAction("push").setData(Uri.parse("/source/techdaily")))
        Steps.idle(5)
        val source = Steps.started().single { it.component?.className == ActivityBase::class.java.name }
        assertEquals(122, source.getIntExtra("proxy", 0))
    }
}
