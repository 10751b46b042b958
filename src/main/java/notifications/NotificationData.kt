package notifications

import app.follow.TagState
import app.notification.NotificationItem
import app.user.follow.ProfileItemState
import app.user.viewmodel.SourceState

/**
 * A notification as the rows read it: its text, and shared holders for the profile, source and
 * tag it is about, so that follow buttons stay in step with the other screens.
 */
class NotificationData(item: NotificationItem) {
    val id: String = item.id
    val title: String? = item.title
    val body: String? = item.body
    val imageUrl: String? = item.image
    val link: String? = item.link
    val type: String? = item.type
    val action: String? = item.action
    /**
     * A missing stamp reads as time 0.
     */
    val time: Long = item.stamp ?: 0L
    /**
     * Each holder is built new for every notification and is null when the item lacks that part.
     * profile comes from item.from and followProfile from item.user.
     */
    val profile: ProfileItemState? = item.from?.let { ProfileItemState(it) }
    val followProfile: ProfileItemState? = item.user?.let { ProfileItemState(it) }
    val article: SourceState? = item.source?.let { SourceState(it) }
    val tag: TagState? = item.tag?.let { TagState(it) }
}
