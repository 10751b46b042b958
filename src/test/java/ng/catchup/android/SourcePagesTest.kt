/*
 * Robolectric tests for the source page (122), the topic page (123), search inside a source (124)
 * and the feed list screen (121). Most tests open the home tab, tap part of the first card that
 * shows a known story, and build the screen from the intent the main screen started. The tests
 * compare what the page shows with counts taken from the server store under its lock. They poll
 * with Feeds.waitFor, because feeds and follow requests answer asynchronously. The last test
 * checks header views directly, with no screen around them.
 */
package ng.catchup.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.follow.TagState
import app.links.DeepLinkRouter
import app.source.SourceItem
import app.tags.model.TagItem
import app.user.viewmodel.SourceState
import ng.catchup.android.views.source.SourceFeedHeaderView
import ng.catchup.android.views.topic.TopicFeedHeaderView
import backend.Store
import ng.catchup.android.modules.feed.views.FeedView
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.components.input.views.InputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Source and topic pages, search in them, and the feed list screen. */
@RunWith(RobolectricTestRunner::class)
class SourcePagesTest {

    /**
     * The title of a story that the tests expect on the home feed, the Tech Daily page and the
     * Technology topic page.
     */
    private val chip = "New phone chip promises two-day battery life"

    private fun store() = Backend.server.store()

    /** Opens the screen of the intent [from] started last. */
    private fun follow(from: Activity): ActivityController<ActivityBase> {
        var next: Intent? = null
        assertTrue("nothing started", Feeds.waitFor { next = shadowOf(from).nextStartedActivity; next != null })
        return Robolectric.buildActivity(ActivityBase::class.java, next).setup()
    }

    /** The home tab, then a tap on the first card's [id] view (source text or tag) to open its page. */
    private fun openFromCard(tap: (View) -> Unit): ActivityBase {
        val main = Feeds.openMain()
        assertTrue(Feeds.waitFor { Feeds.homeShows(main, chip) })
        tap(Feeds.cardOf(Feeds.homeFeed(main), chip))
        return follow(main).get()
    }

    private fun openSourcePage() = openFromCard { it.findViewById<View>(R.id.layoutFeedHeaderText).performClick() }

    /**
     * The number of accounts in the store whose sources include this id; it is the figure the
     * source header should show.
     */
    private fun subscribers(id: String) = synchronized(store()) { store().accounts.values.count { id in it.sources } }

    private fun pageFeed(page: Activity) = Feeds.all(Feeds.root(page), FeedView::class.java).first()

    /** How many stories the server holds that [match]. */
    private fun stories(match: (Store.Story) -> Boolean) = synchronized(store()) { store().stories.values.count(match) }

    @Test
    fun aCardsSourceOpensItsPageWithHeaderAndStories() {
        Feeds.signIn("ada@example.com", "engine1843")
        val page = openSourcePage()
        assertEquals(122, page.intent.getIntExtra("proxy", 0))
        // The page must list exactly as many stories as the store holds for techdaily, which
        // checks that the whole source feed loaded.
        assertTrue(Feeds.waitFor { Feeds.storyCount(pageFeed(page)) == stories { it.source == "techdaily" } && Feeds.shows(page, chip) })
        val shown = Feeds.texts(Feeds.root(page))
        assertTrue(shown.toString(), "Gadgets, software and the people who make them." in shown && "techdaily.example" in shown &&
                subscribers("techdaily").toString() in shown)
    }

    @Test
    fun followOnTheSourcePageIsStoredAndTheCountFollows() {
        val email = Feeds.newAccount()
        val page = openSourcePage()
        // A new account does not follow techdaily yet, so the count starts at before and the
        // button reads Follow.
        val before = subscribers("techdaily")
        assertTrue(Feeds.waitFor { Feeds.shows(page, before.toString()) && Feeds.shows(page, page.getString(R.string.follow)) })
        (page.findViewById<ViewGroup>(R.id.buttonHeaderAction)).getChildAt(0).performClick()
        assertTrue(Feeds.waitFor { synchronized(store()) { "techdaily" in store().accountByEmail(email).sources } })
        // After the follow, the page must show before + 1, for example 4 when 3 accounts followed
        // before, and the button must read Following.
        assertTrue(Feeds.waitFor { Feeds.shows(page, (before + 1).toString()) && Feeds.shows(page, page.getString(R.string.following)) })
    }

    @Test
    fun aCardsTagOpensTheTopicPage() {
        Feeds.signIn("ada@example.com", "engine1843")
        val page = openFromCard { card -> Feeds.tap(card, "Technology") }
        assertEquals(123, page.intent.getIntExtra("proxy", 0))
        // The topic page lists every story tagged technology in the store.
        assertTrue(Feeds.waitFor { Feeds.storyCount(pageFeed(page)) == stories { "technology" in it.tags } && Feeds.shows(page, chip) })
        assertTrue(Feeds.shows(page, "Computers, phones and the internet."))
    }

    @Test
    fun followOnTheTopicPageIsStored() {
        val email = Feeds.newAccount()
        val page = openFromCard { card -> Feeds.tap(card, "Technology") }
        assertTrue(Feeds.waitFor { Feeds.shows(page, page.getString(R.string.follow)) })
        (page.findViewById<ViewGroup>(R.id.buttonHeaderAction)).getChildAt(0).performClick()
        assertTrue(Feeds.waitFor { synchronized(store()) { "technology" in store().accountByEmail(email).tags } })
        assertTrue(Feeds.waitFor { Feeds.shows(page, page.getString(R.string.following)) })
    }

    /** The source page's search icon opens search in that source. */
    private fun openSearch(): ActivityBase {
        Feeds.signIn("ada@example.com", "engine1843")
        val source = openSourcePage()
        // The search icon in the source page's nav bar starts search limited to that source.
        source.findViewById<View>(R.id.navBarRightIcon).performClick()
        val search = follow(source).get()
        assertEquals(124, search.intent.getIntExtra("proxy", 0))
        return search
    }

    private fun type(screen: Activity, text: String) {
        Feeds.all(Feeds.root(screen), InputView::class.java).first().getEditText().setText(text)
    }

    @Test
    fun searchInASourceFindsItsStoriesAfterTheDebounce() {
        val search = openSearch()
        // The search hint is the search_format string filled in with the source's name.
        assertEquals(String.format(search.getString(R.string.search_format), "Tech Daily"), Feeds.all(Feeds.root(search), InputView::class.java).first().getEditText().hint.toString())
        type(search, "rules")
        // Results appear only after the typing debounce, which the wait covers.
        assertTrue(Feeds.waitFor { Feeds.shows(search, "Regulators publish draft rules for chatbots") })
        // A story from another source that also matches "rules" must not appear.
        assertFalse(Feeds.shows(search, "League brings in new concussion rules"))
    }

    @Test
    fun aSearchWithNoMatchShowsTheEmptyViewAndCancelLeaves() {
        val search = openSearch()
        type(search, "zebra")
        // With no match, the empty-state text is shown instead of results.
        assertTrue(Feeds.waitFor { Feeds.shows(search, search.getString(R.string.nothing_s_here)) })
        Feeds.all(Feeds.root(search), TextView::class.java).first { it.text.toString() == search.getString(R.string.cancel) }.performClick()
        assertTrue(Feeds.waitFor { search.isFinishing })
    }

    @Test
    fun theFeedListScreenShowsTheGivenStoriesAndGoesBack() {
        Feeds.signIn("ada@example.com", "engine1843")
        val main = Feeds.openMain()
        val home = Feeds.homeFeed(main)
        assertTrue(Feeds.waitFor { Feeds.storyCount(home) > 2 })
        // Two stories from the home adapter are passed with a title, so the list screen shows
        // exactly those two stories.
        DeepLinkRouter.openFeed(main, "Picked", home.subscriptionAdapter!!.items.take(2))
        val list = follow(main).get()
        assertTrue(Feeds.waitFor { Feeds.shows(list, "Picked") && Feeds.shows(list, chip) })
        assertEquals(2, Feeds.storyCount(pageFeed(list)))
        list.findViewById<View>(R.id.navBarLeftIcon).performClick()
        assertTrue(Feeds.waitFor { list.isFinishing })
    }

    @Test
    fun theFeedListScreenLoadsItsFeedType() {
        Feeds.signIn("ada@example.com", "engine1843")
        val main = Feeds.openMain()
        // With only a title and no stories, the list screen loads the feed that the title names.
        DeepLinkRouter.openFeed(main, main.getString(R.string.trending))
        val list = follow(main).get()
        assertTrue(Feeds.waitFor { Feeds.shows(list, chip) })
    }

    @Test
    fun aBadFeedExtraClosesTheScreenWithoutACrash() {
        Feeds.signIn("ada@example.com", "engine1843")
        val app = Feeds.app
        val screen = Robolectric.buildActivity(ActivityBase::class.java,
            Intent(app, ActivityBase::class.java).putExtra("proxy", 121).putExtra("feed", 99)).setup()
        assertTrue(screen.get().isFinishing)
        // The rest of the lifecycle must also run without a crash.
        screen.pause().stop().destroy()
    }

    /** A header set to another source or topic, as a reused row is, no longer shows the one before. */
    @Test
    fun aHeaderSetAgainFollowsOnlyItsNewSourceOrTopic() {
        fun shown(view: View) = Feeds.all(view, TextView::class.java).map { it.text.toString() }
        val inflater = LayoutInflater.from(Feeds.themed())
        val sourceHeader = inflater.inflate(R.layout.adapter_header_source, null) as SourceFeedHeaderView
        val oldSource = SourceState(SourceItem("a", "Old Source"))
        // The header is configured with one state and then another, the way a reused row is. The
        // later change to the first state must not overwrite what the header shows.
        sourceHeader.configure(oldSource, null)
        sourceHeader.configure(SourceState(SourceItem("b", "New Source")), null)
        oldSource.updateModel(SourceItem("a", "Old Source renamed"))
        assertTrue(shown(sourceHeader).toString(), "New Source" in shown(sourceHeader))
        val topicHeader = inflater.inflate(R.layout.adapter_header_topic, null) as TopicFeedHeaderView
        val oldTopic = TagState(TagItem("t1", "Old Topic"))
        topicHeader.configure(oldTopic, null)
        topicHeader.configure(TagState(TagItem("t2", "New Topic")), null)
        oldTopic.updateModel(TagItem("t1", "Old Topic renamed"))
        assertTrue(shown(topicHeader).toString(), "New Topic" in shown(topicHeader))
        // The view's tag is no longer the old topic's state.
        assertFalse(topicHeader.tag === oldTopic) // the old topic's change no longer reaches the view
    }
}
