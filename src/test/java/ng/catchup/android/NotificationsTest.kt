package ng.catchup.android

import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.events.IntentRelay
import app.feed.adapter.FeedAdapter
import app.notification.NotificationItem
import feed.NotificationViewHolder
import notifications.NotificationData
import notifications.NotificationSource
import androidx.appcompat.widget.SwitchCompat
import com.google.firebase.messaging.RemoteMessage
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.activities.ActivityMain
import ng.catchup.android.services.ServiceMain
import ng.catchup.android.services.ServicePush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Instant

/**
 * Issue 11: the notifications tab, the notification options (ActivityBase 1208) and push messages.
 * The failed load runs first, before a loaded options list is kept for the next screens.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class NotificationsTest {

    /**
     * Robolectric shadow of the app's NotificationManager; the tests use it both to switch the
     * system notification setting and to read the notifications that were posted.
     */
    private fun notificationManager() = shadowOf(Steps.app.getSystemService(NotificationManager::class.java))

    /**
     * Holds the store's monitor while searching, because the server thread changes the accounts
     * map; single throws when no account or more than one account has this identity.
     */
    private fun account(identity: String) = synchronized(Backend.server.store()) {
        Backend.server.store().accounts.values.single { it.identity == identity }
    }

    /**
     * Tries at most 100 times and evaluates check under the store lock each time, running
     * Steps.idle(1) between tries; it returns false rather than throwing, so the caller's
     * assertTrue reports the timeout.
     */
    private fun waitUntil(check: () -> Boolean): Boolean {
        repeat(100) {
            if (synchronized(Backend.server.store()) { check() }) return true
            Steps.idle(1)
        }
        return false
    }

    @Test
    fun theNotificationsTabListsTheServersNotificationsAndARowOpensItsLink() {
        // The device clock reads today's date, as the server's times do.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli())
        // The email account signed in here is the one whose notifications the server returns for
        // tab 3.
        Steps.signIn("email", "ada@example.com", "engine1843")
        val screen = Steps.main().get()
        Steps.tapTab(screen, 3)
        val row = Steps.waitForText("Grace Hopper followed you") { Steps.page(screen, 3) }
        assertNotNull(row)
        assertNotNull(Steps.findExact(Steps.page(screen, 3), Steps.app.getString(R.string.today)))
        assertNotNull(Steps.findExact(Steps.page(screen, 3), Steps.app.getString(R.string.unfollow)))
        // The result is read and dropped before the tap, so the list read after the tap should
        // hold only the starts the tap caused; single() then requires exactly one of them to be an
        // ActivityBase.
        Steps.started()
        Steps.tapRow(row!!)
        val opened = Steps.started().single { it.component?.className == ActivityBase::class.java.name }
        // 1202 is the same screen code that ProfileTest opens with a "username" extra, so the row
        // leads to the follower's profile.
        assertEquals(1202, opened.getIntExtra("proxy", 0))
        assertEquals("grace", opened.getStringExtra("username"))
    }

    @Test
    fun theEnableNotificationsNoteShowsWhileTheSystemHasThemOff() {
        Steps.signIn("email", "ada@example.com", "engine1843")
        // Notifications are switched off before the main screen is built, so the note is already
        // visible at the first layout.
        notificationManager().setNotificationsEnabled(false)
        val main = Steps.main()
        Steps.tapTab(main.get(), 3)
        val note = Steps.findText(Steps.page(main.get(), 3), Steps.app.getString(R.string.notifications_off))!!
        assertTrue(note.isShown)

        notificationManager().setNotificationsEnabled(true)
        // Pausing and resuming makes the screen read the system setting again; the idle gives the
        // view time to hide.
        main.pause().resume()
        Steps.idle(10)
        assertFalse(note.isShown)
    }

    /**
     * setup() takes the options screen through create, start and resume, so its load request is
     * already sent when the controller returns.
     */
    private fun options(): ActivityController<ActivityBase> =
        Robolectric.buildActivity(ActivityBase::class.java, Intent(Steps.app, ActivityBase::class.java).putExtra("proxy", 1208)).setup()

    /** The switch in the row that shows [title]. */
    private fun switchOf(screen: ActivityBase, title: String): SwitchCompat =
        Steps.find<SwitchCompat>(Steps.waitForText(title) { screen.window.decorView }!!.parent.parent as View)!!

    @Test
    fun aSwitchedOptionIsSavedWhenTheScreenCloses() {
        // The google identity is fresh, so the options load with their initial flags and Breaking
        // news is checked.
        Steps.signIn("google", "google-notification-options")
        val screen = options().get()
        assertTrue(switchOf(screen, "Breaking news").let { it.isShown && it.isChecked })
        // Tapping the row's title text, not the switch itself, must toggle the switch.
        Steps.tapRow(Steps.findText(screen.window.decorView, "Breaking news")!!)
        assertFalse(switchOf(screen, "Breaking news").isChecked)
        // Only closing the screen saves the change; the wait below covers the request finishing
        // off the main thread.
        screen.onBackPressed()
        // The stored flags must become 14 once the Breaking news change is saved.
        assertTrue(waitUntil { account("google-notification-options").flags == 14L })
    }

    @Test
    fun aFailedLoadShowsItsError() {
        Steps.signIn("google", "google-options-revoked")
        val id = account("google-options-revoked").id
        // Every server session for the account is deleted while the app keeps its token, so the
        // options request fails with the expired-session error.
        synchronized(Backend.server.store()) { Backend.server.store().sessions.values.removeIf { it.accountId == id } }
        val screen = options().get()
        var error: TextView? = null
        // This always runs all 100 rounds and keeps the first snackbar text view it finds, so the
        // text is read after the screen has settled.
        repeat(100) {
            if (error == null) error = screen.window.decorView.findViewById(com.google.android.material.R.id.snackbar_text)
            Steps.idle(1)
        }
        assertEquals("Your session has expired. Please sign in again.", error!!.text.toString())
    }

    @Test
    fun aPushShowsANotificationThatOpensTheMainScreenWithItsLink() {
        val service = Robolectric.buildService(ServicePush::class.java).create().get()
        // The first message carries a notification payload with the link as its Uri, and the
        // second is data only, with title, body and link keys; each must produce its own
        // notification.
        service.onMessageReceived(RemoteMessage(null, RemoteMessage.Notification("Big match", "Kick-off at 8", null, Uri.parse("/post/s25"))))
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Rates held", "body" to "No change", "link" to "/post/s33"), null))
        Steps.idle(5)
        // The notifications are keyed by title, so a duplicated or missing title makes the key set
        // below differ from the two expected ones.
        val shown = notificationManager().allNotifications.associateBy { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(setOf("Big match", "Rates held"), shown.keys)
        // savedIntent is the Intent that the notification's PendingIntent wraps, which is what a
        // tap would open.
        val open = shadowOf(shown.getValue("Big match").contentIntent).savedIntent
        assertEquals(ActivityMain::class.java.name, open.component!!.className)
        assertEquals("push", open.action)
        assertEquals("/post/s25", open.data.toString())
        // Each of the two messages adds one to the stored badge count.
        assertEquals(2, Steps.prefs().getInt("push_badge", 0))
    }

    @Test
    fun aNewPushTokenIsStoredAndSyncedToTheServer() {
        Steps.signIn("google", "google-push-token")
        Robolectric.buildService(ServicePush::class.java).create().get().onNewToken("fcm-token-1")
        assertEquals("fcm-token-1", Steps.prefs().getString("push_token", ""))
        // The token is saved to prefs at once, while the upload to the server finishes later,
        // hence the wait.
        assertTrue(waitUntil { "fcm-token-1" in account("google-push-token").pushTokens })
    }

    @Test
    fun theMainServiceStartedAgainWithoutAnIntentStaysSticky() {
        val service: Service = Robolectric.buildService(ServiceMain::class.java).create().get()
        // A restart with a null intent and the retry flag must return START_STICKY.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2))
    }

    @Test
    fun theNotificationRowReboundBeforeItsPictureLoadsShowsNoPicture() {
        val url = Feeds.pictureUrl()
        // Asking for view type 6 must create a NotificationViewHolder, or the cast throws.
        val holder = FeedAdapter(Feeds.themed(), IntentRelay()).onCreateViewHolder(FrameLayout(Feeds.themed()), 6) as NotificationViewHolder
        // This item has a picture, so the first bind starts loading it.
        holder.item = NotificationSource(NotificationData(NotificationItem("n1", title = "With a picture", image = url)))
        holder.bind()
        // The holder is rebound before the picture arrives, as a recycled row would be, to an item
        // with no image and an update action.
        holder.item = NotificationSource(NotificationData(NotificationItem("n2", title = "A new version", action = "update")))
        holder.bind()
        // Once the first picture finishes loading, it must not appear on the holder, which now
        // shows the second item.
        Feeds.awaitImage(url)
        assertEquals(View.GONE, holder.imageView.visibility)
        assertEquals(View.VISIBLE, holder.actionButton.visibility)
    }
}
