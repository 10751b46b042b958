/*
 * Converts a model feed item into mutable view state, wrapping each optional part only when it is
 * present and turning nested items into FeedItemNode children by calling this same constructor
 * recursively.
 */
package app.feed3

import app.ads.NativeAdItem
import app.follow.TagState
import app.user.follow.ProfileItemState
import content.ContentItem
import notifications.NotificationData
import notifications.NotificationSource
import story.StoryItem
import app.user.viewmodel.SourceState
import java.util.UUID

class FeedItem(item: model.feed.FeedItem) {
    /**
     * The UUID is new on each construction, so wrapping the same id-less item twice gives two
     * different ids.
     */
    var id = item.id ?: UUID.randomUUID().toString()
    var type = item.type ?: "unknown"
    var title = item.title
    var more = item.more
    var link = item.link
    var tag = item.tag?.let { TagState(it) }
    var source = item.source?.let { SourceState(it) }
    var story = item.content?.let { StoryItem(it) }
    var profile = item.profile?.let { ProfileItemState(it) }
    var notification = item.notification?.let { NotificationSource(NotificationData(
        it
    )) }
    var ad: NativeAdItem? = null
    /** The presenter sets the ad row's item under this name. */
    var adItem: NativeAdItem?
        get() = ad
        set(v) { ad = v }
    /**
     * Null entries are dropped, and a null items list leaves children null rather than empty.
     */
    var children = item.items?.mapNotNull { it?.let { FeedItemNode(
        FeedItem(it)
    ) } }?.let { ArrayList(it) }
}
