/*
 * Posts push notifications and keeps their bookkeeping in the app's package-named shared
 * preferences. "push_count" supplies notification ids and PendingIntent request codes,
 * "push_badge" holds the badge number, and "push_token" is blanked when permission is lost.
 * showNotification builds a notification, then either posts it through postNotification or hands
 * it to a background image task, and always bumps the badge afterwards. Permission changes flow
 * from checkPermissionState into updateState, which records the state, posts an EventMessage of
 * type 23 on the default EventBus, and then starts token registration or clears and resyncs the
 * token.
 */
package app.common

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.api.NotificationApi
import app.api.model.ProfileResponse
import app.network.ApiError
import com.facebook.bolts.NotificationImageTask
import com.facebook.PushTokenOrAppleLoginTask
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.Executors
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityMain

object NotificationHelper {

    /**
     * Starts at 1, which neither outcome of checkPermissionState uses, so the first check after
     * launch always passes the change test in updateState and triggers its side effects.
     */
    var notificationState = 1

    /**
     * Maps the system's app-level notification switch onto state 2 (enabled) or 3 (disabled);
     * repeated calls only act when the answer changes.
     */
    fun checkPermissionState(context: Context) {
        val manager = NotificationManagerCompat.from(context)
        if (manager.areNotificationsEnabled()) {
            updateState(context, 2)
        } else {
            updateState(context, 3)
        }
    }

    /**
     * Resets the badge only when a positive count is stored, so a zero badge causes no preference
     * write and no event.
     */
    fun clearBadgeIfSet(context: Context) {
        val pref = context.getSharedPreferences(context.applicationContext.packageName, 0)
        val badge = pref.getInt("push_badge", 0)
        if (badge > 0) {
            setBadgeCount(context, 0)
        }
    }

    fun syncPushToken(context: Context) {
        val notificationApi = NotificationApi(context)
        // This callback ignores both the error and the result, so a failed token sync goes
        // unreported.
        val callback = NoOpPairActionD
        // The task runs on a fresh single-thread executor, shut down once the task ends.
        val task = PushTokenOrAppleLoginTask(notificationApi, callback, 5)
        val executor = Executors.newSingleThreadExecutor()
        executor.execute(task)
        executor.shutdown()
    }

    /**
     * The stored "push_count" becomes the notification id and is then incremented, so each post
     * gets a new id and does not replace an earlier notification: count 4 posts id 4 and stores 5.
     */
    fun postNotification(context: Context, builder: NotificationCompat.Builder) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val pref = context.getSharedPreferences(context.applicationContext.packageName, 0)
        val index = pref.getInt("push_count", 0)
        val pref2 = context.getSharedPreferences(context.applicationContext.packageName, 0)
        val editor = pref2.edit()
        editor.putInt("push_count", index + 1).apply()
        manager.notify(index, builder.build())
    }

    fun showNotification(context: Context, title: String?, message: String?, image: String?, link: String?) {

        val sdk = Build.VERSION.SDK_INT
        // Notification channels exist only from API 26. The channel must be registered before a
        // notification posted to it can show, and registering the same id again does no harm.
        if (sdk >= 26) {
            val channelId = context.getString(R.string.default_notification_channel_id)
            val name: CharSequence = context.getString(R.string.default_notification_channel_name)
            val channel = NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT)
            val manager = context.getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(channel)
        }

        val intent = Intent(context, ActivityMain::class.java)
        // CLEAR_TOP with SINGLE_TOP reuses a running ActivityMain instead of stacking a new one.
        // The "push" action and the optional link data mark the intent as coming from a
        // notification.
        intent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.action = "push"
        link?.let {
            intent.data = Uri.parse(it)
        }

        // From API 31 every PendingIntent must declare its mutability, so IMMUTABLE is added
        // there. Older versions only update the extras of a matching intent.
        val flags = when {
            sdk >= 31 -> {
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            }
            else -> {
                PendingIntent.FLAG_UPDATE_CURRENT
            }
        }
        val pref = context.getSharedPreferences(context.applicationContext.packageName, 0)
        // This is read before postNotification increments the counter, so on the direct-post paths
        // the request code equals the notification id. Distinct codes keep each notification's
        // PendingIntent separate; with the same code and an equal intent, FLAG_UPDATE_CURRENT
        // would reuse and overwrite the earlier one.
        val code = pref.getInt("push_count", 0)
        val contentIntent = PendingIntent.getActivity(context, code, intent, flags)

        // A null message becomes an empty string, so the content text and the big text are never
        // null.
        val text = if (message != null && !message.isEmpty()) {
            message
        } else {
            ""
        }

        val channelId = context.getString(R.string.default_notification_channel_id)
        val sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val builder = NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_status)
                .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSound(sound)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(contentIntent)

        val style = NotificationCompat.BigTextStyle()
        style.setBigContentTitle(title)
        style.bigText(text)

        // Null or blank image URLs skip the image task. "image_feed" defaults to true, so images
        // load unless that preference was stored as false.
        if (image != null && !image.isBlank()) {
            val prefs = context.getSharedPreferences(context.applicationContext.packageName, 0)
            val images = prefs.getBoolean("image_feed", true)
            if (images) {
                // The builder and style are handed to this task, which runs off the calling
                // thread; nothing is posted directly on this path.
                val task = NotificationImageTask(image, builder, style, context, 1)
                val executor = Executors.newSingleThreadExecutor()
                executor.execute(task)
                executor.shutdown()
            } else {
                builder.setStyle(style)
                postNotification(context, builder)
            }
        } else {
            builder.setStyle(style)
            postNotification(context, builder)
        }

        // The badge is incremented on every path, including the image path, whether or not the
        // image task has finished.
        val pref2 = context.getSharedPreferences(context.applicationContext.packageName, 0)
        val badge = pref2.getInt("push_badge", 0)
        setBadgeCount(context, badge + 1)
    }

    /**
     * Stores the count, then posts an EventMessage of type 22. The event carries no payload and a
     * count of 0, so the new value is only in "push_badge".
     */
    fun setBadgeCount(context: Context, count: Int) {
        val pref = context.getSharedPreferences(context.applicationContext.packageName, 0)
        val editor = pref.edit()
        editor.putInt("push_badge", count).apply()
        val event = EventMessage(22)
        val bus = EventBus.getDefault()
        bus.post(event)
    }

    fun updateState(context: Context, state: Int) {
        // An unchanged state returns early, so repeated permission checks post no events and start
        // no work.
        if (notificationState == state) {
            return
        }

        notificationState = state
        val event = EventMessage(23)
        val bus = EventBus.getDefault()
        bus.post(event)

        // State 2 means notifications are enabled
        if (notificationState == 2) {
            val task = TokenRegistrationTask(context, 0)
            val executor = Executors.newSingleThreadExecutor()
            executor.execute(task)
            executor.shutdown()
        } else {
            val pref = context.getSharedPreferences(context.applicationContext.packageName, 0)
            val editor = pref.edit()
            // The token is cleared before syncing again when notifications are not enabled.
            editor.putString("push_token", "").apply()
            syncPushToken(context)
        }
    }

    /**
     * Exposes the same no-op callback object that syncPushToken passes to its task.
     */
    val TokenSyncCallback = NoOpPairActionD

    /**
     * Casts both arguments before returning Unit, so a call with other argument types throws
     * ClassCastException.
     */
    object NoOpPairActionC : Function2<Any, Any, Any> {
        override fun invoke(p1: Any, p2: Any): Any {
            val user = p1 as ApiError
            val profileResponse = p2 as ProfileResponse
            // Do nothing.
            return Unit
        }
    }

}
