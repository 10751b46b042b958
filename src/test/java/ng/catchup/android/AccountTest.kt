/*
 * Drives the account screens end to end under Robolectric: edit profile, change password, delete
 * account and settings. A test signs in, opens a screen by its proxy number, types into InputViews
 * and taps buttons or dialog buttons. It then checks the backend store, the package-named shared
 * preferences or the next started activity. Helpers find the form's inputs, avatar and button by
 * walking the view tree from the window's decor view. Every read or write of the store in this
 * class is wrapped in synchronized(store).
 */
package ng.catchup.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import ng.catchup.android.activities.ActivityBase
import org.robolectric.Robolectric
import android.view.View
import android.widget.ImageView
import java.io.File
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.header.view.NavView
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import android.content.Context
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import ng.catchup.android.components.input.views.InputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Account (issue 13): edit profile, change password, delete account and settings. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * A getter, so each use reads Backend.server.store() afresh instead of keeping one instance
     * from construction.
     */
    private val store get() = Backend.server.store()

    /**
     * These are the package-named preferences that SessionStore writes and Globals.prepareMain
     * reads, so tests can see tokens and the saved profile.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().let { it.getSharedPreferences(it.packageName, Context.MODE_PRIVATE) }

    /** A new email account, signed in. */
    private fun emailUser(email: String, password: String) {
        // The account is created straight in the store, then signed in through the app as an email
        // user.
        synchronized(store) { store.signUp(email, password) }
        signIn("email", email, password)
    }

    /** The form's input for this key (R.string.key_*), typed into as a user would. */
    private fun Activity.input(key: Int): InputView {
        // lateinit: if no InputView carries this key, the return throws
        // UninitializedPropertyAccessException instead of giving null.
        lateinit var found: InputView
        fun walk(v: android.view.View) {
            // There is no stop on a match, so if several InputViews share a key, the last one in
            // depth-first order is returned.
            if (v is InputView && v.viewId == key) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return found
    }

    private fun Activity.type(key: Int, text: String) {
        input(key).getEditText().setText(text)
        // Each round calls waitUntil with a condition that is already true, then sleeps 100 ms.
        // That gives the form about a second to react to the new text before the next step.
        repeat(10) { waitUntil { true }; Thread.sleep(100) }
    }

    private fun dialogButton(which: Int) {
        // Waits until a dialog shows. The cast assumes it is an AlertDialog, and which is one of
        // its button constants, such as BUTTON_POSITIVE.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
    }

    /** Opens the edit form and waits until it holds the server's copy of the profile (its bio). */
    private fun editProfile(username: String): Activity {
        // A known bio set first lets the wait below tell when the form holds the server's copy and
        // not what it showed before loading.
        synchronized(store) { store.accountByUsername(username).bio = "Bio of $username" }
        val screen = open(1203)
        assertTrue(waitUntil { screen.input(R.string.key_bio).text() == "Bio of $username" })
        return screen
    }

    @Test
    fun editProfileSavesTheFormAndGoesBack() {
        signIn("google", "google-token-edith", username = "edith")
        val screen = editProfile("edith")
        // The bar over the cover has no white of its own behind its light title and back arrow.
        var bar: View = screen.findViewById<View>(R.id.navBarTitle)!!
        // Climbs from the title until the next parent is the NavView, asserting that each view on
        // the way has no background. The title itself and the NavView are not checked.
        while (bar.parent !is NavView) { bar = bar.parent as View; assertNull(bar.background) }
        assertEquals("edith", screen.input(R.string.key_username).text())
        screen.type(R.string.key_bio, "Knits and codes.")
        screen.type(R.string.key_location, "Oslo")
        screen.type(R.string.key_url, "https://edith.example.org")
        // The save button is found by its label, so renaming Update breaks these tests.
        screen.waitForText("Update")!!.tap()
        val done = waitUntil { screen.isFinishing }
        // On failure the message lists the screen's texts, which shows any validation error that
        // kept it open.
        assertTrue(screen.texts().toString(), done)
        synchronized(store) {
            val me = store.accountByUsername("edith")
            assertEquals("Knits and codes.", me.bio)
            // The first argument is only the failure message; the assertion checks the url alone.
            assertEquals("${me.bio} ${me.location}", "https://edith.example.org", me.url)
        }
        // The saved JSON in user_profile, which Globals.prepareMain reads back after a restart,
        // must carry the new location.
        assertTrue(prefs().getString("user_profile", "")!!.contains("Oslo"))
    }

    @Test
    fun editProfileRejectsATakenUsernameAnEmptyOneAndABadWebsite() {
        signIn("google", "google-token-ivan", username = "ivan")
        val screen = editProfile("ivan")
        screen.type(R.string.key_username, "grace")
        // The taken-username message is expected straight after typing, before any tap on Update.
        val taken = screen.waitForText("This username is already taken.")
        assertNotNull(screen.texts().toString(), taken)
        screen.type(R.string.key_username, "")
        screen.waitForText("Update")!!.tap()
        // An empty username is reported only once Update is tapped.
        assertNotNull(screen.waitForText("Please enter a username."))
        screen.type(R.string.key_username, "ivan")
        screen.type(R.string.key_url, "not a website")
        screen.waitForText("Update")!!.tap()
        assertNotNull(screen.waitForText("Please enter a valid website address."))
        // After the rejected website, the account still has no url, so nothing from this form was
        // saved.
        synchronized(store) { assertNull(store.accountByUsername("ivan").url) }
    }

    /** The form's avatar is the first one; the nav bar holds another. */
    private fun Activity.formAvatar(): View {
        // This walker keeps the first match, not the last, since the form's avatar comes before
        // the nav bar's in depth-first order.
        var avatar: View? = null
        fun walk(v: View) {
            if (v is BasicAvatar && avatar == null) avatar = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(window.decorView)
        return avatar!!
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPhotoTakenWhileEditProfileWasMadeAgainIsUploaded() {
        signIn("google", "google-token-cam", username = "cam")
        synchronized(store) { store.accountByUsername("cam").bio = "Bio of cam" }
        val app = RuntimeEnvironment.getApplication()
        // Built with buildActivity instead of open, so that recreate can be called on the
        // controller later.
        val page = Robolectric.buildActivity(ActivityBase::class.java, Intent(app, ActivityBase::class.java).putExtra("proxy", 1203)).setup()
        assertTrue(waitUntil { page.get().input(R.string.key_bio).text() == "Bio of cam" })
        // The permission is granted before the tap, so the take-photo choice goes on to the
        // capture intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        page.get().formAvatar().tap()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        findText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.take_photo))!!.tap()
        // The capture request is captured before recreate, so its request code can be handed to
        // the new activity.
        val shot = shadowOf(page.get()).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.action)
        page.recreate() // the system made the screen again while the camera app was in front
        // The photo is written where the app is expected to read it, images/camera.jpg under
        // filesDir, after recreation.
        File(File(app.filesDir, "images"), "camera.jpg").outputStream().use {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // The result goes to the recreated activity's registry with null data, since a capture
        // result carries the photo in the file, not in the intent.
        page.get().activityResultRegistry.dispatchResult(shot.requestCode, Activity.RESULT_OK, null)
        val id = synchronized(store) { store.accountByUsername("cam").id }
        // Any upload whose owner is this account's id counts as success.
        assertTrue(waitUntil { synchronized(store) { store.uploads.values.any { it.owner == id } } })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun editProfileUploadsAnAvatarFromTheGalleryAndTheProfileTabShowsIt() {
        signIn("google", "google-token-pia", username = "pia")
        val screen = editProfile("pia")
        val file = File(screen.cacheDir, "pick.png")
        // A 1200 by 900 PNG in the cache dir supplies the bytes of the picked image.
        file.outputStream().use { Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        screen.formAvatar().tap()
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        findText(ShadowDialog.getLatestDialog().window!!.decorView, "Choose from gallery")!!.tap()
        // The gallery answers with a content URI of the picked image.
        val uri = Uri.parse("content://media/external/images/media/7")
        // The shadow content resolver serves this file's stream for the URI, so the app can open
        // it as it would a gallery item.
        shadowOf(screen.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        val pick = shadowOf(screen).nextStartedActivityForResult
        // The pick request is answered with RESULT_OK and the URI as the intent's data.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        val id = synchronized(store) { store.accountByUsername("pia").id }
        val uploaded = waitUntil { synchronized(store) { store.uploads.values.any { it.owner == id } } }
        // On failure the message adds the screen's texts and any text found in the latest dialog.
        assertTrue(screen.texts().toString() + ShadowDialog.getLatestDialog()?.window?.decorView?.let { findText(it, "", true)?.text }, uploaded)
        repeat(10) { waitUntil { true }; Thread.sleep(100) } // the upload's answer reaches the form
        screen.waitForText("Update")!!.tap()
        assertTrue(waitUntil { screen.isFinishing })
        // Update must store the avatar on the account, not just the upload.
        synchronized(store) { assertNotNull(store.accountByUsername("pia").avatar) }
        // The profile tab loads it from the server's URL.
        val main = Steps.main().get()
        Steps.tapTab(main, 4)
        val tab = Steps.page(main, 4)
        // Child 1 of a shown BasicAvatar is cast to ImageView, and a non-null drawable counts as
        // the image having loaded.
        fun loaded(v: View): Boolean = v is BasicAvatar && v.isShown && (v.getChildAt(1) as ImageView).drawable != null ||
            v is ViewGroup && (0 until v.childCount).any { loaded(v.getChildAt(it)) }
        // The search covers all of tab 4's view tree, so any shown avatar there with a drawable
        // passes.
        assertTrue(waitUntil { loaded(tab) })
    }

    @Test
    fun leavingEditProfileWithChangesAsksFirst() {
        signIn("google", "google-token-lena", username = "lena")
        val screen = editProfile("lena")
        screen.type(R.string.key_bio, "Unsaved")
        screen.onBackPressed()
        // With unsaved changes, back must raise a dialog and leave the activity running.
        assertTrue(waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        assertFalse(screen.isFinishing)
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // The positive button is the one that lets the screen close without saving.
        assertTrue(waitUntil { screen.isFinishing })
    }

    @Test
    fun changePasswordSavesTheNewPasswordThatThenSignsIn() {
        emailUser("carl@example.com", "first111")
        val screen = open(1205)
        screen.type(R.string.key_old, "first111")
        screen.type(R.string.key_new, "second22")
        screen.type(R.string.key_confirm, "second22")
        screen.waitForText("Update")!!.tap()
        val done = waitUntil { screen.isFinishing }
        assertTrue(screen.texts().toString(), done)
        // The store keeps the password as plain text, so the new one is compared directly.
        synchronized(store) { assertEquals("second22", store.accountByEmail("carl@example.com").password) }
    }

    @Test
    fun changePasswordChecksTheFieldsInOrderAndShowsTheServersMessage() {
        emailUser("dora@example.com", "first111")
        val screen = open(1205)
        // Each tap meets one rule in turn: an empty current password, a new password equal to the
        // current one, a mismatched confirmation, and finally a wrong current password that only
        // the server can reject.
        screen.waitForText("Update")!!.tap()
        assertNotNull(screen.waitForText("Please enter your current password."))
        screen.type(R.string.key_old, "first111")
        screen.type(R.string.key_new, "first111")
        screen.waitForText("Update")!!.tap()
        assertNotNull(screen.waitForText("The new password must differ from the current one."))
        screen.type(R.string.key_new, "second22")
        screen.type(R.string.key_confirm, "second23")
        screen.waitForText("Update")!!.tap()
        assertNotNull(screen.waitForText("The passwords do not match."))
        screen.type(R.string.key_old, "wrong111")
        screen.type(R.string.key_confirm, "second22")
        screen.waitForText("Update")!!.tap()
        val message = screen.waitForText("The current password is incorrect.")
        assertNotNull(screen.texts().toString() + screen.isFinishing, message)
        // A refusal from the server keeps the screen open.
        assertFalse(screen.isFinishing)
    }

    @Test
    fun deleteAccountAsksThenDeletesAndSignsOut() {
        emailUser("gone@example.com", "first111")
        val screen = open(1207)
        basicButton(screen).tap()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertTrue(waitUntil { synchronized(store) { store.accountByEmail("gone@example.com") == null } })
        var next: android.content.Intent? = null
        // next is assigned inside the condition so the intent found can be read afterwards.
        assertTrue(waitUntil { next = nextStarted(); next != null })
        assertEquals(103, next!!.getIntExtra("proxy", 0))
        // getString's default is also empty, so both a removed token and an emptied one pass.
        assertEquals("", prefs().getString("access_token", ""))
    }

    @Test
    fun aFailedDeleteShowsItsErrorAndKeepsTheUserSignedIn() {
        emailUser("kept@example.com", "first111")
        val screen = open(1207)
        // The server no longer takes this session, so the call is refused.
        synchronized(store) {
            val id = store.accountByEmail("kept@example.com").id
            // removeIf on the values view drops the matching entries from sessions itself.
            store.sessions.values.removeIf { it.accountId == id }
        }
        basicButton(screen).tap()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        assertNotNull(screen.waitForText("Your session has expired. Please sign in again."))
        synchronized(store) { assertNotNull(store.accountByEmail("kept@example.com")) }
        // Nothing was started, so the user stays on this screen, still signed in.
        assertNull(nextStarted())
    }

    /** The screen's BasicButton; its inner button takes the tap. */
    private fun basicButton(screen: Activity): android.view.View {
        lateinit var found: android.view.View
        fun walk(v: android.view.View) {
            // The last BasicButton in depth-first order wins; if there is none, reading found
            // throws.
            if (v is ng.catchup.android.components.BasicButton) found = v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(screen.window.decorView)
        // The cast assumes BasicButton is a ViewGroup whose first child is the button that takes
        // the click.
        return (found as ViewGroup).getChildAt(0)
    }

    @Test
    @Config(qualifiers = "w400dp-h2000dp")
    fun settingsRowsDoWhatTheySay() {
        emailUser("sam@example.com", "first111")
        // The sign-in type is written before the screen opens, so it can see an email account when
        // it builds its rows.
        prefs().edit().putString("signin_type", "email").commit()
        val screen = open(1204)
        for (row in listOf("Notifications", "Clear cache", "Website", "Change password", "Delete account", "Log out"))
            assertNotNull("no row $row", screen.waitForText(row))
        screen.waitForText("Feed images")!!.tap()
        // The wait passes once image_feed reads false, with true as the default for a missing key.
        assertTrue(waitUntil { !prefs().getBoolean("image_feed", true) })
        screen.waitForText("Clear cache")!!.tap()
        assertNotNull(screen.waitForText("Cache cleared!"))
        screen.waitForText("Notifications")!!.tap()
        // nextStarted is polled until the Notifications row has started an activity with proxy
        // 1208.
        assertTrue(waitUntil { nextStarted()?.getIntExtra("proxy", 0) == 1208 })
        screen.waitForText("Website")!!.tap()
        // The Website row must start an intent whose data is the site's address.
        assertTrue(waitUntil { nextStarted()?.dataString == "https://newsfeed.example" })
        screen.waitForText("Log out")!!.tap()
        dialogButton(AlertDialog.BUTTON_POSITIVE)
        // Confirming log out leads to proxy 103, as deleting the account does, and must clear the
        // access token.
        assertTrue(waitUntil { nextStarted()?.getIntExtra("proxy", 0) == 103 })
        assertEquals("", prefs().getString("access_token", ""))
    }
}
