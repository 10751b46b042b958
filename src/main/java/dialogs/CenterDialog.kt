package dialogs

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * A plain dialog in the middle of the screen: an optional title, a message and one or two
 * actions. Each action closes the dialog and then runs its Runnable, if any.
 */
class CenterDialog private constructor() {

    open class Factory {

        /**
         * Shows the message with a single OK action.
         */
        fun create(context: Context, title: String?, message: String?, onOk: Runnable?): AlertDialog {
            // A null title shows no title. Cancelling with back or an outside tap closes the
            // dialog without running onOk.
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> onOk?.run() }
                .show()
        }

        fun show(context: Context, title: String?, message: String?, onOk: Runnable?): AlertDialog {
            // Same as create: both build and show the dialog.
            return create(context, title, message, onOk)
        }

        /**
         * Shows the message with a positive and a negative action.
         */
        fun createWithTwoActions(
            context: Context,
            title: String?,
            message: String?,
            positive: String,
            negative: String,
            onPositive: Runnable?,
            onNegative: Runnable?
        ): AlertDialog {
            // Cancelling by back or an outside tap runs neither onPositive nor onNegative.
            return AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive) { _, _ -> onPositive?.run() }
                .setNegativeButton(negative) { _, _ -> onNegative?.run() }
                .show()
        }
    }

    /**
     * Calls go through the companion, and factory exposes it to Java as a static field.
     */
    companion object : Factory() {
        @JvmField
        val factory: Factory = this
    }
}
