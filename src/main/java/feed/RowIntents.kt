package feed

import android.content.Intent
import android.view.View
import app.events.IntentRelay
import app.search.FeedAction
import app.user.follow.ProfileItemState
import notifications.NotificationSource

/**
 * The profile and notification rows send their taps as local intents carrying the row's item:
 * "open" (a profile row), "avatar" (a notification row) and "action" (the row's button). This
 * turns them into the feed's actions.
 */
fun IntentRelay<FeedAction>.onIntentReceived(view: View?, intent: Intent?) {
    // getSerializableExtra(String) is deprecated but still returns the extra.
    @Suppress("DEPRECATION")
    val item = intent?.getSerializableExtra("item")
    // A null intent, an unknown action or an item of the wrong type maps to null, so nothing is
    // produced.
    val action: FeedAction? = when (intent?.action) {
        "open" -> (item as? ProfileItemState)?.let { FeedAction.TapOnCardProfile(it) }
        "avatar" -> (item as? NotificationSource)?.let { FeedAction.TapOnCardNotification(it) }
        "action" -> when (item) {
            is ProfileItemState -> FeedAction.TapOnCardProfileAction(item)
            is NotificationSource -> FeedAction.TapOnCardNotificationAction(item)
            else -> null
        }
        else -> null
    }
    action?.let { produce(it) }
}
