package app.ui.fragment

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Base controller for an activity. It keeps the activity passed at construction and uses it to
 * resolve string resources.
 */
open class BaseController constructor(activity: AppCompatActivity) {

    @JvmField
    var activity: AppCompatActivity

    /**
     * Builds the screen; by default through setupViews, which some controllers override instead.
     */
    open fun onCreate() {
        setupViews()
    }

    open fun setupViews() {
    }

    /**
     * Tears the screen down; by default through release, which some controllers override instead.
     */
    open fun onDestroy() {
        release()
    }

    open fun release() {
    }

    open fun onStart() {
    }

    /**
     * The screen comes back to the front; by default through onCancel, which SelectionPresenter
     * overrides to reload its lists.
     */
    open fun onResume() {
        onCancel()
    }

    open fun onCancel() {
    }

    open fun showSplashScreen() {
    }

    open fun onSetup() {
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onNewIntent(intent: Intent) {
    }

    open fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    }

    /**
     * Returns false by default. SearchController overrides it to return true after setting its
     * exit animation.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    fun getStringRes(id: Int): String {
        return activity.getString(id)
    }

    fun getString(id: Int): String = getStringRes(id)

    init {
        this.activity = activity
    }

}
