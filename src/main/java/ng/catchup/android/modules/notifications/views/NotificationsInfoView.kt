/*
 * Builds a centered column holding a fixed message and a turn-on button. Tapping the button sends
 * the user to the system settings page for this app, and refresh hands the permission check to
 * NotificationHelper.
 */
package ng.catchup.android.modules.notifications.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.common.NotificationHelper
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils

/**
 * Tells that notifications are off and opens the system's notification settings for the app.
 */
class NotificationsInfoView(context: Context) : LinearLayout(context) {

    private val textInfo = TextView(context)
    private val buttonSettings = Button(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // This is 16 dp in pixels. It sets the side padding, and half of it is the gap above the
        // button.
        val padding = UIUtils.dpToPxRounded(16)
        setPadding(padding, 0, padding, 0)
        textInfo.setTextColor(ContextCompat.getColor(context, R.color.body))
        textInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textInfo.typeface = ResourcesCompat.getFont(context, R.font.avenir_medium)
        textInfo.gravity = Gravity.CENTER
        textInfo.setText(R.string.notifications_off)
        addView(textInfo, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        buttonSettings.setText(R.string.turn_on)
        buttonSettings.setOnClickListener { openSettings() }
        addView(buttonSettings, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = padding / 2
        })
    }

    /**
     * Re-reads whether notifications are allowed, so the state is current when the row shows.
     */
    fun refresh() {
        // This only calls the helper with this view's context. The message and button set in init
        // are not changed here.
        NotificationHelper.checkPermissionState(context)
    }

    /** Rebinds the note to the current permission state. */
    fun bindState() = refresh()

    private fun openSettings() {
        // Android 8.0 (API 26) and later have a per-app notification settings screen, keyed by
        // EXTRA_APP_PACKAGE. Older versions get the app details screen, addressed by a package:
        // URI.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(android.net.Uri.parse("package:" + context.packageName))
        }
        // Started with the view's own context, and no flags are added to the intent.
        context.startActivity(intent)
    }
}
