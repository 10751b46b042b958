package ng.catchup.android

import android.provider.Settings
import app.events.ConnectionManager

/**
 * Robolectric runs this in place of App: a device always has an ANDROID_ID, Robolectric has none;
 * each test is a new process, so the handlers that App adds once per process start afresh. The
 * stand-in backend is up, and trusted, before App makes its image loader.
 */
class TestApp : App() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        ConnectionManager.transformers.clear()
        Backend.server
        super.onCreate()
    }
}
