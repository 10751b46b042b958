package ng.catchup.android

import android.provider.Settings

/** Robolectric runs this in place of App: a device always has an ANDROID_ID, Robolectric has none. */
class TestApp : App() {
    override fun onCreate() {
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        super.onCreate()
    }
}
