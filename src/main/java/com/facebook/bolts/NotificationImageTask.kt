package com.facebook.bolts

import android.content.Context
import androidx.core.app.NotificationCompat
import app.common.NotificationHelper
import app.prompt.AppContext

/**
 * The app's merged runnables; [kind] selects the job.
 * 1: a push notification with an image: loads the image (off the main thread) and posts the
 * notification with it; when the image can't be loaded, it is posted with its text only.
 */
class NotificationImageTask(
    private val url: String,
    private val builder: NotificationCompat.Builder,
    private val style: NotificationCompat.BigTextStyle,
    private val context: Context,
    private val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            1 -> {
                val bitmap = try {
                    // Picasso's get() blocks until the image loads and throws when called on the
                    // main thread, so this task must run on a background thread.
                    AppContext.imageLoader.picasso.load(url).get()
                } catch (e: Exception) {
                    // Any load failure falls back to the text-only style, so the notification is
                    // still posted.
                    null
                }
                if (bitmap != null) {
                    builder.setLargeIcon(bitmap)
                    builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
                } else {
                    builder.setStyle(style)
                }
                NotificationHelper.postNotification(context, builder)
            }
            else -> {
            }
        }
    }
}
