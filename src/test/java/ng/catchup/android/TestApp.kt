package ng.catchup.android

import android.provider.Settings
import app.events.ConnectionManager

/**
 * Robolectric runs this in place of App: a device always has an ANDROID_ID, Robolectric has none;
 * each test is a new process, so the handlers that App adds once per process, and the snackbar
 * queue, start afresh. The stand-in backend is up, and trusted, before App makes its image loader.
 */
class TestApp : App() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        // Cleared so this run's App adds its transformers to an empty list.
        ConnectionManager.transformers.clear()
        // Material keeps the shown snackbar in a static manager whose timeout went with the last
        // test's main looper; left there, the next snackbar waits on it and may never show.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
        // Read only to start the server; it must stay before super.onCreate.
        Backend.server
        super.onCreate()
    }
}
