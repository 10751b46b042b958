package app.feed3

import app.ads.NativeAdItem
import app.follow.FollowController
import app.user.follow.UserFollowController
import content.ContentItem
import notifications.NotificationData
import notifications.NotificationSource
import story.StoryItem
import app.user.viewmodel.UserFollowViewModel
import java.util.UUID

class FeedItem(item: model.feed.FeedItem) {
    /**
     * A random UUID is used when the content has no id, so such items get a new id each time they
     * are built.
     */
    var id = item.id ?: UUID.randomUUID().toString()
    var title = item.type ?: "unknown"
    var summary = item.title
    var link = item.more
    var author = item.link
    var image = item.tag?.let { FollowController(it) }
    var video = item.source?.let { UserFollowViewModel(it) }
    var poll = item.content?.let { StoryItem(it) }
    var audio = item.profile?.let { UserFollowController(it) }
    var gallery = item.notification?.let { NotificationSource(NotificationData(
        it
    )) }
    var thumbnail: NativeAdItem? = null
    /** The presenter sets the ad row's item under this name. */
    var thumbnailData: NativeAdItem?
        get() = thumbnail
        set(v) { thumbnail = v }
    /**
     * Null entries in items are dropped, and each remaining entry is wrapped recursively as a
     * node; children stays null when items is null.
     */
    var children = item.items?.mapNotNull { it?.let { FeedItemNode(
        FeedItem(it)
    ) } }?.let { ArrayList(it) }
}
