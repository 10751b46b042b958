package app.ui.fragment

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/**
 * Base controller for an activity. It keeps the activity passed at construction and uses it to
 * resolve string resources.
 */
open class BaseController constructor(activity: AppCompatActivity) {

    var activity: AppCompatActivity

    // Not supported on the base controller
    open fun onCreate() {
        throw NullPointerException()
    }

    // Not supported on the base controller
    open fun onDestroy() {
        throw NullPointerException()
    }

    open fun onResume() {
    }

    open fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    open fun onNewIntent(intent: Intent) {
    }

    open fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    }

    /**
     * Returns false by default. InputEventHandler overrides it to return true after setting its
     * exit animation.
     */
    open fun onBackPressed(): Boolean {
        return false
    }

    fun getStringRes(id: Int): String {
        return activity.getString(id)
    }

    init {
        this.activity = activity
    }

}
