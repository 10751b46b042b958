/*
 * Runs a list screen's data: search results, subscription lists, discover, source or tag pages,
 * profile lists, notifications and the home feed. Intents arrive through onIntent and event-bus
 * messages through onMessageEvent. Both reshape an immutable FeedState, which updateState stores
 * and publishes with produce, while one-off signals go out as FeedEffects through emit. Every
 * network load goes through loadContent, which callers enter only after setting the state's
 * loading fields; it picks a task, mostly runs it on its own executor, and merges the answer in
 * one shared handler that inserts native ads when they are enabled. The seenIds list is shared by
 * loads and by local add or remove edits, and keeps an id from entering the list twice. The
 * presenter registers on the event bus when built, so destroy must be called to unregister it and
 * cancel its timer and loaders.
 */
package app.feed2

import advertising.AdInserter
import ads.AdLoaderHolder
import app.ads.NativeAdItem
import android.content.Context
import android.graphics.Point
import androidx.core.content.edit
import app.api.ProfileApi
import app.api.NotificationApi
import app.api.FeedPageTask
import app.api.FollowersTask
import app.api.SourceContentTask
import app.api.FollowingsTask
import app.api.SourceApi
import app.api.LikesTask
import app.api.TagContentTask
import app.api.TagApi
import app.api.NotificationOrSourceSearchTask
import app.api.SavedContentTask
import app.api.SearchTask
import app.api.SourceOrTagFeedTask
import app.api.ContentQueryTask
import app.api.ContentApi
import app.api.TagItemsTask
import app.prompt.AppContext
import articles.ArticleData
import com.facebook.TrendingFirstPageTask
import com.google.android.datatransport.runtime.scheduling.jobscheduling.FollowingPageTask
import eventbus.EventBus
import eventbus.Subscribe
import app.common.EventMessage
import app.follow.TagState
import mapping.EventTypeMap
import model.FeedItem
import model.feed.FeedListResult
import app.network.ApiError
import ng.catchup.android.R
import nodes.FeedItemModel
import app.feed3.FeedItemNode
import org.greenrobot.eventbus.ThreadMode
import serial.presenter.SerialPresenter
import app.profile.ProfileItem
import shared.Globals
import app.search.SearchAction
import app.user.viewmodel.SourceState
import story.StoryData
import story.StoryItem
import app.tags.model.TagItem
import app.user.follow.ProfileItemState
import java.util.Timer
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Constructor values drive both the state and event filtering. mode becomes the state's
 * subscription and, as 3 or 2, marks the home or own list for bus events. contentType becomes the
 * feed kind that selects the load task and gates event cases 6 and 10 to 13. category becomes the
 * username used for the owner check and the id given to the follower, following and likes tasks.
 * The secondary constructor leaves mode at 0 and sourceKey and category null, so those presenters
 * skip the mode branches, never match cases 17 and 18, and count as owner for every event.
 */
class HomeFeedPresenter(
    val context: Context,
    private val sourceKey: String? = null,
    private val sourceKind: Int = -1,
    private val sourceModel: SourceState? = null,
    private val tagModel: TagState? = null,
    private val mode: Int = 0,
    private val contentType: Int = 0,
    private val category: String? = null,
    inDiscover: Boolean = false,
    inSearch: Boolean = false,
    items: List<FeedItemNode>? = null,
    private val adInserter: AdInserter? = null
) : SerialPresenter<SearchAction, FeedEvent>() {

    /**
     * The screens' forms: search (source, topic, isSearch), feed lists (feedType, initialItems),
     * explore (type 1 = discover, autoLoad) and the home tab (page: its main tab, which a reselect
     * of that tab scrolls to the top).
     */
    constructor(
        context: Context,
        source: SourceState? = null,
        topic: TagState? = null,
        isSearch: Boolean = false,
        feedType: Int = 0,
        initialItems: List<FeedItemNode>? = null,
        type: Int = 0,
        autoLoad: Boolean = false,
        page: Int = -1,
        adModel: AdInserter? = null
    ) : this(
        context,
        sourceKind = page,
        sourceModel = source,
        tagModel = topic,
        contentType = feedType,
        inDiscover = type == 1,
        inSearch = isSearch,
        items = initialItems,
        adInserter = adModel
    )

    /**
     * Each of these five loader fields holds the last API object of its kind created by
     * loadContent, so later calls can cancel it. Later loads overwrite them, and nothing sets them
     * back to null.
     */
    private var profileApi: ProfileApi? = null

    private var contentApi: ContentApi? = null

    private var notificationApi: NotificationApi? = null

    private var sourceApi: SourceApi? = null

    private var tagApi: TagApi? = null

    /**
     * Replaced as a whole on each change. Most writes go through updateState so observers receive
     * them, but the Filter intent and setItemFlag assign it directly without publishing.
     */
    private var state: FeedState

    /**
     * Pending 1000 ms delay started by a typed change; cancelTimer stops it and clears the field.
     */
    private var debounceTimer: Timer? = null

    /**
     * False only until the first loadContent. From the second load on, each start first posts
     * event type 20 with sourceKey and sourceKind.
     */
    private var loadStarted = false

    /** Counts the loads started; only the latest one's failure is reported. */
    private var loadSerial = 0

    /**
     * Ids currently counted as shown, in insertion order. A fresh load clears it, and loads and
     * local additions fill it through markSeen. Removals take ids out again through
     * markSeenRemove, so the same item can be added back later.
     */
    private val seenIds = ArrayList<String>()

    init {
        // This is the same preferences file and key that the Filter intent writes, so the chosen
        // filter carries over to a new presenter. With nothing stored it starts at 1, a value that
        // loads pages of 30 through loadPage.
        val prefs = context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)
        val filter = prefs.getInt("home_filter", 1)
        val vItems = items ?: emptyList()
        state = FeedState(
            subscription = mode,
            tag = tagModel,
            source = sourceModel,
            feed = contentType,
            username = category,
            filter = filter,
            inDiscover = inDiscover,
            inSearch = inSearch,
            items = vItems
        )
        // Subscribe to the event bus unless this presenter is already registered
        val bus = EventBus.getDefault()
        // The check runs while holding the bus's monitor, and register runs only when that check
        // finds this instance unregistered.
        val registered = synchronized(bus) { bus.isRegistered(this) }
        if (!registered) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregisters from the bus, stops a pending search delay and cancels every loader held.
     * Executors are not kept, so running tasks are reached only through these loader cancels.
     */
    override fun destroy() {
        super.destroy()
        val bus = EventBus.getDefault()
        val registered = synchronized(bus) { bus.isRegistered(this) }
        if (registered) {
            EventBus.getDefault().unregister(this)
        }
        cancelTimer()
        notificationApi?.cancel()
        profileApi?.cancel()
        contentApi?.cancel()
        sourceApi?.cancel()
        tagApi?.cancel()
    }

    /**
     * Maps each SearchAction to a state change and, for most of them, a load. Actions with no
     * branch fall into the empty else branch.
     */
    override fun onIntent(event: SearchAction) {
        when (event) {
            is SearchAction.SearchChanged -> {
                val phrase = event.text
                // Clearing the text acts like Clear: the search is reset instead of run for an
                // empty phrase.
                if (phrase.isEmpty()) {
                    reset()
                } else if (phrase != state.phrase) {
                    // A changed phrase first stops the pending delay and the current loaders. It
                    // then publishes aborted with a null phrase, so a late error from the stopped
                    // request shows no message. The RefreshTask for this phrase runs only once
                    // 1000 ms pass without another change. Typing "a" and then "ab" within a
                    // second leaves one scheduled task, the one for "ab". Because the phrase is
                    // nulled here, the next keystroke always differs from state.phrase and is
                    // handled again.
                    cancelTimer()
                    profileApi?.cancel()
                    contentApi?.cancel()
                    sourceApi?.cancel()
                    tagApi?.cancel()
                    updateState(state.copy(aborted = true, loading = false, phrase = null))
                    emit(FeedEffect.Progress(false))
                    debounceTimer = Timer().apply {
                        schedule(RefreshTask(this@HomeFeedPresenter, phrase), 1000)
                    }
                }
            }
            is SearchAction.SearchSubmit -> {
                val phrase = event.text
                // Submitting the phrase already in the state does nothing. After a typed change
                // the phrase is null, so the submit goes through.
                if (state.phrase != phrase) {
                    search(phrase)
                }
            }
            is SearchAction.Clear -> {
                reset()
            }
            is SearchAction.Dismiss -> {
                // Dismiss reloads only when no load is running, while Cancel below reloads even
                // mid-load. Both restart from a null cursor.
                if (!state.loading) {
                    refresh()
                }
            }
            is SearchAction.Cancel -> {
                refresh()
            }
            is SearchAction.Back -> {
                // Only signals Done; the state is untouched.
                notifyLoaded()
            }
            is SearchAction.Close -> {
                // Sets state code 4, as a finished load does, without changing loading or the
                // items.
                updateState(state.copy(state = 4))
            }
            is SearchAction.Next -> {
                // loaded turns true only when a load returns a result after the last retry or
                // search, so Next reloads only while no result has arrived.
                if (!state.loaded) {
                    retry()
                }
            }
            is SearchAction.Filter -> {
                // The new filter is stored first so later presenters read it. The state is set
                // without publishing because retry publishes it right after and reloads from the
                // first page.
                val prefs = context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)
                prefs.edit {
                    putInt("home_filter", event.filter)
                }
                state = state.copy(filter = event.filter)
                retry()
            }
            is SearchAction.Previous -> {
                // Loads the following page with the cursor already in the state. Discover loads
                // take no cursor and always replace the list, so they are skipped, and a running
                // load is not doubled.
                if (state.inDiscover || state.loading) {
                    return
                }
                if (state.hasMore()) {
                    updateState(state.copy(state = 3, loading = true))
                    loadContent()
                }
            }
            is SearchAction.PrependItem -> {
                // Each supported kind is wrapped in a FeedItemNode typed profile, content, source
                // or tag. The story case first converts its data through StoryData.toContentItem.
                // Null data becomes a null node, which prependItem ignores, and any other payload
                // type is dropped.
                val item = event.item
                if (item is FeedItemNode) {
                    prependItem(item)
                } else if (item is FeedItem) {
                    prependItem(FeedItemNode(FeedItemModel(item)))
                } else if (item is ProfileItemState) {
                    val data = item.data as ProfileItem?
                    prependItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "profile", profile = data))))
                } else if (item is StoryItem) {
                    val data = StoryData.toContentItem(item.data as StoryData?)
                    prependItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "content", content = data))))
                } else if (item is SourceState) {
                    val data = item.data as ArticleData?
                    prependItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "source", source = data))))
                } else if (item is TagState) {
                    val data = item.data as TagItem?
                    prependItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "tag", tag = data))))
                }
            }
            is SearchAction.AppendItem -> {
                // Same wrapping as PrependItem, but the node is appended at the end.
                val item = event.item
                if (item is FeedItemNode) {
                    addItem(item)
                } else if (item is FeedItem) {
                    addItem(FeedItemNode(FeedItemModel(item)))
                } else if (item is ProfileItemState) {
                    val data = item.data as ProfileItem?
                    addItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "profile", profile = data))))
                } else if (item is StoryItem) {
                    val data = StoryData.toContentItem(item.data as StoryData?)
                    addItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "content", content = data))))
                } else if (item is SourceState) {
                    val data = item.data as ArticleData?
                    addItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "source", source = data))))
                } else if (item is TagState) {
                    val data = item.data as TagItem?
                    addItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "tag", tag = data))))
                }
            }
            is SearchAction.RemoveItem -> {
                // FeedItemNode and FeedItem are matched by id alone, while stories, sources and
                // tags must also match their kind. ProfileItemState has no branch here and is
                // ignored.
                val item = event.item
                if (item is FeedItemNode) {
                    removeItem(item)
                } else if (item is FeedItem) {
                    // The new node only carries the id into removeItem.
                    removeItem(FeedItemNode(FeedItemModel(item)))
                } else if (item is StoryItem) {
                    removeContent(item)
                } else if (item is SourceState) {
                    removeSource(item)
                } else if (item is TagState) {
                    removeTag(item)
                }
            }
            is SearchAction.SelectItem -> {
                // Marks the matching source as followed or the matching tag as subscribed;
                // DeselectItem clears the mark.
                setItemFlag(event.item, true)
            }
            is SearchAction.DeselectItem -> {
                setItemFlag(event.item, false)
            }
            else -> {
            }
        }
    }

    /**
     * A null node, a null id or an id already in seenIds leaves the list untouched and emits
     * nothing. Otherwise a new list with the node at the end is published, followed by Done.
     */
    private fun addItem(item: FeedItemNode?) {
        if (item != null && markSeen(item.id)) {
            val items = state.items + listOf(item)
            updateState(state.copy(items = items))
            notifyLoaded()
        }
    }

    /**
     * Errors from cancel or purge are swallowed, and the field is cleared either way, so a second
     * call does nothing.
     */
    private fun cancelTimer() {
        try {
            debounceTimer?.cancel()
            debounceTimer?.purge()
        } catch (e: Exception) {
        }
        debounceTimer = null
    }

    /**
     * Wraps a one-off effect in a FeedEvent and sends it through the same produce channel as state
     * updates.
     */
    fun emit(effect: FeedEffect) {
        produce(FeedEvent(effect = effect))
    }

    /**
     * Starts one network load for the current state. Branches are tried in order and the first
     * match returns: search by subscription, then subscription lists, discover, a source page, a
     * tag page, a feed kind, and finally the filter. Every answer lands in handler, which ends by
     * posting event type 21.
     */
    private fun loadContent() {
        if (loadStarted) {
            EventBus.getDefault().post(EventMessage(20, sourceKey, sourceKind))
        }
        loadStarted = true
        // Captured for this load. The branch with neither error nor result compares it with
        // loadSerial, so an empty answer changes the state only when it comes from the newest
        // load.
        val serial = ++loadSerial
        val handler: (ApiError?, FeedListResult?) -> Unit = { error, result ->
            if (error != null) {
                // An error ends loading. The message is shown unless the search was aborted, and a
                // generic string is used when the error has no message.
                updateState(state.copy(state = 4, loading = false))
                if (!state.aborted) {
                    val message = error.message ?: context.getString(R.string.looks_like_something_is_not_working)
                    emit(FeedEffect.Error(message))
                }
            } else if (result != null) {
                // A load is fresh when it is a discover load or the state has no cursor, as after
                // refresh, retry or search. Fresh loads destroy existing ads and clear seenIds
                // before mapping, so every id on the new page counts as new, and the page replaces
                // the list.
                val fresh = state.inDiscover || state.cursor == null
                if (fresh) {
                    adInserter?.destroyAds()
                    seenIds.clear()
                }
                val feed = result.feed
                val itemList: List<FeedItemNode> = if (feed != null) {
                    // markSeen drops null ids and ids already listed, including repeats within the
                    // same page. Example: the list holds a, b and c, and the next page returns c,
                    // d, d; only d is appended.
                    feed.mapNotNull { item ->
                        if (markSeen(item.id)) FeedItemNode(FeedItemModel(item)) else null
                    }
                } else emptyList()
                val adValue = adInserter
                val updSuffix: List<FeedItemNode> = if (adValue != null) {
                    val pref = adValue.context.getSharedPreferences(adValue.context.applicationContext.packageName, Context.MODE_PRIVATE)
                    // Ads are inserted only when the ad_enabled flag in the ad inserter's context
                    // preferences is true. It defaults to false, and then the page passes through
                    // unchanged.
                    val enabled = pref.getBoolean("ad_enabled", false)
                    if (!enabled) {
                        itemList.toMutableList()
                    } else {
                        // Place a native ad after every full block of items
                        val accum = ArrayList<FeedItemNode>()
                        // current holds the page items still to place; accum collects items and ad
                        // nodes in display order.
                        var current = itemList
                        // Native ad placement: cycle is how many real items must pass before the
                        // next ad. A nonzero carryOver carries over the gap left by the previous
                        // page, so ads keep an even spacing across page boundaries. Zero means no
                        // carry-over, so the full interval held in adValue.interval is used.
                        var cycle = adValue.carryOver
                        if (cycle == 0) {
                            cycle = adValue.interval
                        }
                        // Example with an interval of 4 and no carry-over. A page of 10 items
                        // gives 4 items, an ad, 4 items, an ad and 2 left over, so carryOver
                        // becomes 2. A next page of 5 gives 2 items and an ad. cycle then resets
                        // to 4, so the 3 items left need 1 more and carryOver becomes 1.
                        while (current.size >= cycle) {
                            accum.addAll(current.take(cycle))
                            current = current.drop(cycle)
                            // Ad rows get a random UUID as id and bypass markSeen, so they stay
                            // out of the dedupe list.
                            val adId = UUID.randomUUID().toString()
                            val node = FeedItemNode(FeedItemModel(FeedItem(adId, "ad")))
                            // The NativeAdItem holds the node's id. It is attached to the node's
                            // model when one exists and is also kept in the inserter's adItems.
                            val data = NativeAdItem(node.id)
                            val model = node.data
                            if (model != null) {
                                model.adItem = data
                            }
                            adValue.adItems.add(data)
                            // The placement configs are used round-robin. The index wraps to zero
                            // before it is read, so placements[loadedCount] stays in range as long
                            // as the list is not empty.
                            if (adValue.loadedCount >= adValue.placements.size) {
                                adValue.loadedCount = 0
                            }
                            val rule = adValue.placements[adValue.loadedCount]
                            // Each ad gets its own loader with the current placement config, and
                            // its request starts at once, before the page is published.
                            val loader = AdLoaderHolder(adValue.context, data)
                            loader.activity = adValue.context
                            data.adLoader = loader
                            loader.adConfig = rule
                            loader.loadAd()
                            adValue.loadedCount++
                            accum.add(node)
                            // After the first ad the full interval applies, whatever carryOver
                            // was.
                            cycle = adValue.interval
                        }
                        if (current.isNotEmpty()) {
                            accum.addAll(current)
                            // Records how many more items the next page must supply before an ad
                            // is due. Example: with an interval of 5 and 3 leftover items, carryOver
                            // becomes 2, so the first ad on the next page follows its second item.
                            adValue.carryOver = cycle - current.size
                        } else {
                            // Reached when the leftovers are used up exactly, and also by an empty
                            // page. Either way any carry-over is cleared, so the next page starts
                            // with the full interval.
                            adValue.carryOver = 0
                        }
                        accum
                    }
                } else itemList
                // Paged loads append the new block to a copy of the current items; fresh loads use
                // the block alone.
                val items = if (fresh) updSuffix else ArrayList(state.items + updSuffix)
                // The result's cursor is stored for the next page, and loaded becomes true, which
                // Next checks.
                updateState(state.copy(state = 4, loading = false, loaded = true, items = items, cursor = result.cursor))
                if (fresh) {
                    // Loading is emitted only for fresh loads, after the new state is published.
                    emit(FeedEffect.Loading)
                }
                // In search, a list that is still empty after the merge emits Retry.
                if (state.inSearch && items.isEmpty()) {
                    emit(FeedEffect.Retry)
                }
                val feedCheck = state.feed
                // For feed kinds 4 and 5, the result's user goes to notifyItemSelected, which
                // posts event type 9 only for a non-null user.
                if (feedCheck == 4 || feedCheck == 5) {
                    notifyItemSelected(this, result.user)
                }
                // A header update happens only for presenters built with a source or tag model
                // that has an id, and a null source or tag in the result changes nothing. Both
                // checks run, so a presenter with both models can emit two UpdateHeader effects.
                if (sourceModel != null && sourceModel.id != null) {
                    val source = result.source
                    val model = source?.let { SourceState(it) }
                    if (model != null) {
                        emit(FeedEffect.UpdateHeader(model))
                    }
                }
                if (tagModel != null && tagModel.id != null) {
                    val tag = result.tag
                    val model = tag?.let { TagState(it) }
                    if (model != null) {
                        emit(FeedEffect.UpdateHeader(model))
                    }
                }
            }
            else if (serial == loadSerial) {
                // The request failed before the server answered (no connection), and no later load
                // replaced it (a cancelled request ends the same way): the error shows in the
                // empty view, and a refresh or a return to the tab loads again.
                if (!state.aborted) {
                    emit(FeedEffect.Error(context.getString(R.string.looks_like_something_is_not_working)))
                }
                updateState(state.copy(state = 4, loading = false))
            }
            if (state.inSearch) {
                // Every handler call, good or bad, hides the search progress here. Then event type
                // 21 is posted with sourceKey and sourceKind.
                emit(FeedEffect.Progress(false))
            }
            val key = sourceKey
            val kind = sourceKind
            EventBus.getDefault().post(EventMessage(21, key, kind))
        }
        // Read from the cursor the caller left in the state, before any loader is touched.
        val cursor = state.cursorToken()
        // All five loaders are cancelled, not only the one this branch replaces, so switching
        // between search, lists and feeds also cancels the previous request's loader.
        notificationApi?.cancel()
        profileApi?.cancel()
        contentApi?.cancel()
        sourceApi?.cancel()
        tagApi?.cancel()
        // Search branches on subscription. 4 searches through SourceApi and 5 runs a content query
        // through TagApi; neither receives the cursor. Any other value runs SearchTask with the
        // cursor and the optional source and tag ids.
        if (state.inSearch) {
            if (state.subscription == 4) {
                val loader = SourceApi(context)
                sourceApi = loader
                val task = NotificationOrSourceSearchTask(state.phrase ?: "", loader, SourceSearchCallback(handler), 1)
                // A new single-thread executor is used per task. shutdown right after execute lets
                // the queued task finish and then ends the thread.
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            } else if (state.subscription == 5) {
                val loader = TagApi(context)
                tagApi = loader
                val task = ContentQueryTask(state.phrase ?: "", loader, ContentSearchCallback(handler), 1)
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            } else {
                val loader = ContentApi(context)
                contentApi = loader
                val task = SearchTask(state.phrase ?: "", cursor, state.source?.id, state.tag?.id, loader, handler)
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            }
            return
        }
        // A nonzero subscription outside 2 to 5 starts no request. It calls the handler with
        // neither error nor result, which ends loading and, unless aborted, shows the generic
        // error.
        if (state.subscription != 0) {
            if (state.subscription == 2) {
                val loader = SourceApi(context)
                sourceApi = loader
                val task = FeedPageTask(cursor, loader, SourcesListHandler(handler), 1)
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            } else if (state.subscription == 3) {
                val loader = TagApi(context)
                tagApi = loader
                val task = SourceOrTagFeedTask(cursor, loader, TagsListHandler(handler), 1)
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            } else if (state.subscription == 4) {
                val loader = SourceApi(context)
                sourceApi = loader
                val task = SourceOrTagFeedTask(cursor, loader, SourcesSubscriptionMapper(handler, this), 0)
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            } else if (state.subscription == 5) {
                val loader = TagApi(context)
                tagApi = loader
                val task = TagItemsTask(cursor, loader, TagsSubscriptionMapper(handler, this))
                Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            } else {
                handler(null, null)
            }
            return
        }
        // Discover always asks for the trending first page without a cursor, in line with the
        // handler treating discover results as fresh.
        if (state.inDiscover) {
            val loader = ContentApi(context)
            contentApi = loader
            val task = TrendingFirstPageTask(loader, handler, 3)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        // A source id wins over a tag id. The non-null assertion holds because a non-empty id
        // implies a non-null source.
        val hasSource = !state.source?.id.isNullOrEmpty()
        if (hasSource) {
            val loader = ContentApi(context)
            contentApi = loader
            val task = SourceContentTask(cursor, loader, state.source!!.id, handler)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        val hasTag = !(state.tag?.id.isNullOrEmpty())
        if (hasTag) {
            val loader = ContentApi(context)
            contentApi = loader
            val task = TagContentTask(cursor, loader, state.tag!!.id, handler)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        // With no source or tag, the feed kind picks the task: 3 a feed page, 6 followers and 7
        // followings of category, 4 likes of category, 5 saved content, 8 notifications. Follower,
        // following and notification results pass through mappers that also receive this
        // presenter.
        val feedType = state.feed
        if (feedType == 3) {
            val loader = ContentApi(context)
            contentApi = loader
            val task = FeedPageTask(cursor, loader, handler, 0)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        if (feedType == 6) {
            val loader = ProfileApi(context)
            profileApi = loader
            val id = category
            val task = FollowersTask(cursor, id, loader, ProfileMapper(handler, this))
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        if (feedType == 7) {
            val loader = ProfileApi(context)
            profileApi = loader
            val id = category
            val task = FollowingsTask(cursor, id, loader, ProfileListMapper(handler, this))
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        if (feedType == 4) {
            val loader = ContentApi(context)
            contentApi = loader
            val id = category
            val task = LikesTask(cursor, id, loader, handler)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        if (feedType == 5) {
            val loader = ContentApi(context)
            contentApi = loader
            val task = SavedContentTask(cursor, loader, handler)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        if (feedType == 8) {
            val loader = NotificationApi(context)
            notificationApi = loader
            val task = NotificationOrSourceSearchTask(cursor, loader, NotificationMapper(handler, this), 0)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        // Other kinds fall back to the stored filter. 0 loads the following page. 1 and any other
        // value call loadPage directly with a size of 30, without an executor.
        if (state.filter == 0) {
            val loader = ContentApi(context)
            contentApi = loader
            val task = FollowingPageTask(cursor, loader, handler)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
            return
        }
        if (state.filter == 1) {
            val loader = ContentApi(context)
            contentApi = loader
            loader.loadPage(cursor, 30, handler)
            return
        }
        val loader = ContentApi(context)
        contentApi = loader
        loader.loadPage(cursor, 30, handler)
    }

    /**
     * Returns true and records the id only when it is non-null and new. The contains check scans
     * the whole list, so the cost grows with the number of items shown.
     */
    private fun markSeen(id: String?): Boolean {
        if (id != null) {
            if (seenIds.contains(id)) return false
            seenIds.add(id)
            return true
        }
        return false
    }

    /**
     * Removes the first matching id and returns true only if one was found; the callers here
     * ignore the result.
     */
    private fun markSeenRemove(id: String?): Boolean {
        if (id != null) {
            val idx = seenIds.indexOf(id)
            if (idx != -1) {
                seenIds.removeAt(idx)
                return true
            }
        }
        return false
    }

    /**
     * Done is sent after every local list edit publishes its new items, and for Back.
     */
    private fun notifyLoaded() {
        emit(FeedEffect.Done)
    }

    /**
     * Same rules as addItem, but the node goes to the front.
     */
    private fun prependItem(item: FeedItemNode?) {
        if (item != null && markSeen(item.id)) {
            val items = listOf(item) + state.items
            updateState(state.copy(items = items))
            notifyLoaded()
        }
    }

    /**
     * Reloads from the start with state code 2. aborted is left as it is, so after reset or a
     * typed change, errors from this load stay silent until search clears the flag.
     */
    private fun refresh() {
        updateState(state.copy(state = 2, loading = true, cursor = null))
        loadContent()
    }

    /**
     * Only the first node typed content with the story's id is removed. With no match there is no
     * state change and no effect.
     */
    private fun removeContent(content: StoryItem) {
        val ref = content.id
        val items = state.items.toMutableList()
        val pivot = items.indexOfFirst { it.type == "content" && it.id == ref }
        if (pivot != -1) {
            items.removeAt(pivot)
            markSeenRemove(ref)
            updateState(state.copy(items = items))
            notifyLoaded()
        }
    }

    /**
     * Matches by id alone, whatever the node's type.
     */
    private fun removeItem(item: FeedItemNode) {
        val items = state.items.toMutableList()
        val pivot = items.indexOfFirst { it.id == item.id }
        if (pivot != -1) {
            items.removeAt(pivot)
            markSeenRemove(item.id)
            updateState(state.copy(items = items))
            notifyLoaded()
        }
    }

    /**
     * isSource keeps a content or tag node that shares the source's id from being removed.
     */
    private fun removeSource(source: SourceState) {
        val items = state.items.toMutableList()
        val pivot = items.indexOfFirst { it.isSource() && it.id == source.id }
        if (pivot != -1) {
            items.removeAt(pivot)
            markSeenRemove(source.id)
            updateState(state.copy(items = items))
            notifyLoaded()
        }
    }

    /**
     * Same as removeSource, but it matches tag nodes.
     */
    private fun removeTag(tag: TagState) {
        val items = state.items.toMutableList()
        val pivot = items.indexOfFirst { it.isTag() && it.id == tag.id }
        if (pivot != -1) {
            items.removeAt(pivot)
            markSeenRemove(tag.id)
            updateState(state.copy(items = items))
            notifyLoaded()
        }
    }

    /**
     * Drops the search: the delay stops, loaders are cancelled, and the phrase, items and cursor
     * are cleared. seenIds is emptied so any id can be added again, and aborted is set so a late
     * error shows no message.
     */
    private fun reset() {
        cancelTimer()
        profileApi?.cancel()
        contentApi?.cancel()
        sourceApi?.cancel()
        tagApi?.cancel()
        updateState(state.copy(aborted = true, loading = false, phrase = null, items = listOf(), cursor = null))
        seenIds.clear()
        emit(FeedEffect.Progress(false))
    }

    /**
     * Reloads from the first page and clears loaded. It uses state code 2 when the list is empty
     * and 3 otherwise.
     */
    private fun retry() {
        updateState(state.copy(state = if (state.isEmpty) 2 else 3, loading = true, loaded = false, cursor = null))
        loadContent()
    }

    /**
     * Clears aborted so errors show again, turns on progress and loads the first page for the
     * phrase.
     */
    fun search(phrase: String) {
        updateState(state.copy(state = 2, aborted = false, loading = true, loaded = false, phrase = phrase, cursor = null))
        emit(FeedEffect.Progress(true))
        loadContent()
    }

    /**
     * Delivered on the main thread. isOwner is true when the presenter has no username. Otherwise
     * it is true only when the username equals the signed-in user's, so it is false when nobody is
     * signed in.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        val payload = event.payload
        val isHome = mode == 3
        val isMine = mode == 2
        val username = state.username
        val isOwner = if (username != null) {
            val current = Globals.currentUser
            val profile = if (current != null) current.data as ProfileItem? else null
            username == profile?.username
        } else true
        // Event types are matched by their ordinal
        when (EventTypeMap.ordinal(event.type)) {
            0 -> {
                // Cases 0 to 2 act only for mode 2 presenters: refresh, append a source, remove a
                // source.
                if (isMine) {
                    refresh()
                }
            }
            1 -> {
                if (isMine) {
                    val item = event.payload as SourceState?
                    if (item != null) {
                        val data = item.data as ArticleData?
                        addItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "source", source = data))))
                    }
                }
            }
            2 -> {
                if (isMine) {
                    val value = event.payload as SourceState?
                    value?.let { removeSource(it) }
                }
            }
            3 -> {
                // Cases 3 to 5 act only for mode 3 presenters: refresh, append a tag, remove a
                // tag.
                if (isHome) {
                    refresh()
                }
            }
            4 -> {
                if (isHome) {
                    val item = event.payload as TagState?
                    if (item != null) {
                        val data = item.data as TagItem?
                        addItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "tag", tag = data))))
                    }
                }
            }
            5 -> {
                if (isHome) {
                    val value = event.payload as TagState?
                    value?.let { removeTag(it) }
                }
            }
            6 -> {
                // Profile additions reach only the followings list, feed kind 7, of its owner.
                if (contentType == 7 && isOwner) {
                    val profile = payload as ProfileItemState?
                    if (profile != null) {
                        val data = profile.data as ProfileItem?
                        addItem(if (data == null) null else FeedItemNode(FeedItemModel(FeedItem(data.id, "profile", profile = data))))
                    }
                }
            }
            9 -> {
                // Forwarded as a header size effect whatever the presenter's mode.
                val point = payload as Point?
                if (point != null) {
                    emit(FeedEffect.HeaderSize(point))
                }
            }
            10 -> {
                // Cases 10 and 11 add or remove a story in the owner's likes list (kind 4); 12 and
                // 13 do the same for the saved list (kind 5).
                if (contentType == 4 && isOwner) {
                    val added = payload as StoryItem?
                    if (added != null) {
                        val content = StoryData.toContentItem(added.data as StoryData?)
                        addItem(content?.let { FeedItemNode(FeedItemModel(FeedItem(it.id, "content", content = it))) })
                    }
                }
            }
            11 -> {
                if (contentType == 4 && isOwner) {
                    val value = payload as StoryItem?
                    value?.let { removeContent(it) }
                }
            }
            12 -> {
                if (contentType == 5 && isOwner) {
                    val added = payload as StoryItem?
                    if (added != null) {
                        val content = StoryData.toContentItem(added.data as StoryData?)
                        addItem(content?.let { FeedItemNode(FeedItemModel(FeedItem(it.id, "content", content = it))) })
                    }
                }
            }
            13 -> {
                if (contentType == 5 && isOwner) {
                    val edited = payload as StoryItem?
                    edited?.let { removeContent(it) }
                }
            }
            14 -> {
                // Fires only after a ContentApi load has been started at least once, because
                // contentApi is never reset to null.
                if (contentApi != null) {
                    emit(FeedEffect.Done)
                }
            }
            16 -> {
                // Matches only the event's count against sourceKind. The scroll is emitted first,
                // and when count is 3 a refresh follows 100 ms later through AppContext.handler.
                if (event.count == sourceKind) {
                    emit(FeedEffect.ScrollToTop)
                    if (event.count == 3) {
                        AppContext.handler.postDelayed({ refresh() }, 100)
                    }
                }
            }
            17 -> {
                val ctx = sourceKey
                // Both the key and the kind must match, so presenters without a sourceKey ignore
                // cases 17 and 18.
                if (ctx != null && event.payload == ctx && event.count == sourceKind) {
                    emit(FeedEffect.ScrollToTop)
                }
            }
            18 -> {
                val ctx = sourceKey
                if (ctx != null && event.payload == ctx && event.count == sourceKind) {
                    // A refresh request is dropped while a load runs rather than restarting it.
                    if (state.loading) {
                        return
                    }
                    refresh()
                }
            }
            else -> {}
        }
    }

    /**
     * Sets followed or subscribed on the data object of the first matching source or tag node. The
     * state is stored without publishing. Instead, an UpdateIndex effect carries the node's
     * position, for example UpdateIndex(2) when the match is the third item. No match, or any
     * other key type, emits nothing.
     */
    private fun setItemFlag(key: Any?, flag: Boolean) {
        val items = state.items.toMutableList()
        val focus = if (key is SourceState) {
            val pivot = items.indexOfFirst { it.isSource() && it.id == key.id }
            if (pivot != -1) {
                val source = items[pivot].source()
                val wrapper = source?.data as ArticleData?
                wrapper?.followed = flag
                state = state.copy(items = items)
                FeedEffect.UpdateIndex(pivot)
            } else null
        } else if (key is TagState) {
            val pivot = items.indexOfFirst { it.isTag() && it.id == key.id }
            if (pivot != -1) {
                val tagNode = items[pivot].tagNode()
                val item = tagNode?.data as TagItem?
                item?.subscribed = flag
                state = state.copy(items = items)
                FeedEffect.UpdateIndex(pivot)
            } else null
        } else {
            null
        }
        if (focus != null) {
            emit(focus)
        }
    }

    /**
     * Stores the state before producing it, so code that reads state right afterwards, such as the
     * load handler, sees the new value.
     */
    private fun updateState(next: FeedState) {
        state = next
        produce(FeedEvent(next))
    }

    /** The mappers call the companion's notifyItemSelected through the presenter. */
    fun notifyItemSelected(item: ProfileItem?) = notifyItemSelected(this, item)

    companion object {
        // @JvmStatic also exposes this as a static method to Java callers.
        @JvmStatic
        fun notifyItemSelected(presenter: HomeFeedPresenter, item: ProfileItem?) {
            // A null profile posts nothing. Otherwise event 9 is posted, wrapped in a
            // ProfileItemState.
            if (item != null) {
                val event = EventMessage(9, ProfileItemState(item))
                EventBus.getDefault().post(event)
            }
        }
    }
}
