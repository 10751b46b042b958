package notifications

import app.follow.FollowController
import app.notification.NotificationItem
import app.user.follow.UserFollowController
import app.user.viewmodel.UserFollowViewModel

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
    val time: Long = item.stamp ?: 0L
    val profile: UserFollowController? = item.from?.let { UserFollowController(it) }
    val followProfile: UserFollowController? = item.user?.let { UserFollowController(it) }
    val article: UserFollowViewModel? = item.source?.let { UserFollowViewModel(it) }
    val tag: FollowController? = item.tag?.let { FollowController(it) }
}
