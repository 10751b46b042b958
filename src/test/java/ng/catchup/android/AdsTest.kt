/*
 * Checks ads in the signed-in app under Robolectric against the backend held by Backend.server. It
 * covers three things: the interstitial action count kept in the prefs under ad_inters_actions,
 * native ad rows in the home feed, and the ActionEventHandler registered in
 * ConnectionManager.transformers. Each feed test signs in through signInWithAds, which sets the
 * store's hasAd flag only around the sign-in call. What the tests then see depends on the flag the
 * app got at sign-in. The flag is put back in a finally block, so one test's setting never reaches
 * the next test on the same server.
 */
package ng.catchup.android

import android.content.Intent
import android.os.Looper
import ads.ActionEventHandler
import ads.Ads
import app.events.ConnectionManager
import app.search.FeedAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Interstitials before an opened story, and native ads in the home feed (the ad SDK's stand-in). */
@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /** Signs in while the server turns ads on (has_ad), then puts the server back. */
    private fun signInWithAds(on: Boolean) {
        val store = Backend.server.store()
        // The store is shared with the server's threads, so every read or write here holds its
        // lock.
        synchronized(store) { store.config.hasAd = on }
        try {
            Feeds.signIn("ada@example.com", "engine1843")
        } finally {
            synchronized(store) { store.config.hasAd = false }
        }
    }

    /**
     * Reads the saved action count, or 0 when nothing has been written yet. A drop in this value
     * between taps is the test's only sign that an interstitial was shown.
     */
    private fun counted() = Feeds.prefs().getInt("ad_inters_actions", 0)

    @Test
    fun afterEnoughActionsAnInterstitialShowsBeforeTheStoryOpens() {
        signInWithAds(true)
        val main = Feeds.openMain()
        val title = "New phone chip promises two-day battery life"
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, title) })
        var shown = 0
        var before: Int
        // Taps the same story up to 30 times, and every tap must still open the story whether or
        // not an interstitial came first.
        for (tap in 1..30) {
            Thread.sleep(200) // the counter is written off the main thread
            before = counted()
            Feeds.tap(Feeds.homeFeed(main), title)
            var opened: Intent? = null
            // waitFor polls this lambda, which both takes the next started intent and ends the
            // wait once there is one.
            assertTrue("tap $tap opened no story", Feeds.waitFor { opened = shadowOf(main).nextStartedActivity; opened != null })
            assertEquals(Intent.ACTION_VIEW, opened!!.action)
            // A count below the one read before the tap means a show reset it; for example, 7
            // before and 0 or 1 after.
            if (counted() < before) {
                shown = tap
                break
            }
        }
        // The show resets the count; the tap's own actions may be counted again just after it.
        assertTrue("no interstitial after 30 taps", shown > 1) // not before actions were counted
    }

    @Test
    fun theHomeFeedShowsANativeAdAfterEveryTenStories() {
        signInWithAds(true)
        val main = Feeds.openMain()
        val feed = Feeds.homeFeed(main)
        // With 30 stories and an ad after every ten, the ads land at 10, 21 and 32, because each
        // earlier ad row shifts the next one by one.
        assertTrue(Feeds.waitFor { Feeds.storyCount(feed) == 30 })
        val items = feed.subscriptionAdapter!!.items
        assertEquals(listOf(10, 21, 32), items.indices.filter { items[it].type == "ad" })
        // Only bound rows have views, so the ad row is scrolled to before its card text is looked
        // for.
        feed.recyclerView.scrollToPosition(10)
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, "Sample ad") })
        assertTrue(Feeds.texts(Feeds.cardOf(feed, "Sample ad")).contains("Learn more"))
    }

    @Test
    fun withAdsOffNoAdRowIsInserted() {
        signInWithAds(false)
        val main = Feeds.openMain()
        val feed = Feeds.homeFeed(main)
        assertTrue(Feeds.waitFor { Feeds.storyCount(feed) == 30 })
        assertFalse(feed.subscriptionAdapter!!.items.any { it.type == "ad" })
    }

    @Test
    fun countedActionsAllCountAndLeaveNoThreadEach() {
        // single() fails unless exactly one ActionEventHandler is registered.
        val counter = ConnectionManager.transformers.filterIsInstance<ActionEventHandler>().single()
        val start = Ads.interstitialActions
        val before = Feeds.executorThreads()
        repeat(20) { counter.invoke("feed", FeedAction.Reload) }
        // The count is raised off the calling thread, so the test polls until all 20 increments
        // have landed.
        assertTrue(Feeds.waitFor { Ads.interstitialActions == start + 20 })
        // Twenty actions must add fewer than five executor threads, so counting cannot start a
        // thread per action.
        assertTrue("${Feeds.executorThreads() - before} more threads", Feeds.executorThreads() - before < 5)
    }
}
