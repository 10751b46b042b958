/*
 * A Runnable for the overflow menu's copy-link row. When the story has a permalink, it writes a
 * plain-text clip labelled with the copy-link string. Without one, it shows a
 * content-not-available snackbar on the given view. In every case it then sends FeedAction.Dismiss
 * on the relay.
 */
package app.pelverix

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import app.events.IntentRelay
import app.search.FeedAction
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils
import story.StoryItem

/**
 * The overflow menu's "Copy link" row: puts the story's link (its permalink, held in
 * StoryData.imageUrl) on the clipboard.
 */
class CopyLinkClick(
    private val item: StoryItem?,
    private val activity: Activity,
    private val view: View?,
    private val relay: IntentRelay<FeedAction>
) : Runnable {
    override fun run() {
        val link = item?.data?.permalink
        if (link == null) {
            // With no view, a missing link shows nothing but still dismisses.
            view?.let { UIUtils.showSnackbar(it, it.context.getString(R.string.content_not_available)) }
        } else {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.copy_link), link))
        }
        relay.produce(FeedAction.Dismiss)
    }
}
