/*
 * Handles the feed's like, save and share taps and builds the per-story overflow menu. Like and
 * save work as toggles: the story's local flag is flipped first, then a new ContentApi is asked to
 * add or remove the matching reaction, with a result callback that is given the item and view.
 * Share sends the title and permalink through the system chooser. The overflow menu is a list of
 * DialogActions shown in a BottomActionDialog, and the feed's IntentRelay is passed to the click
 * handlers.
 */
package app.pelverix

import android.app.Activity
import android.content.Intent
import android.view.View
import app.api.ContentApi
import app.article.ArticleData
import app.events.IntentRelay
import app.search.FeedAction
import dialogs.BottomActionDialog
import dialogs.DialogAction
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils
import ng.catchup.android.views.feed.actions.FeedActionType
import story.UnlikeResultCallback
import story.SaveResultCallback
import story.UnsaveResultCallback
import story.LikeResultCallback
import story.StoryItem

object FeedActionHelper {
    /** The instance, as the dispatchers name it. */
    @JvmField
    val shared: FeedActionHelper = this

    /**
     * A null action or any type other than Like, Save and Share does nothing; Like and Save also
     * need a non-null view and item, while Share needs only the item and launches from the
     * activity.
     */
    fun handleAction(
        activity: Activity,
        view: View?,
        item: StoryItem?,
        action: FeedActionType?
    ) {
        when (action) {
            FeedActionType.Like -> {
                if (view != null && item != null) {
                    if (item.data == null) {
                        UIUtils.showSnackbar(view, view.context.getString(R.string.content_not_available))
                    } else {
                        // A null reactions object reads as not liked, so the tap sends an add. The
                        // local flag is set before the request goes out, so the item shows the new
                        // state before the server answers.
                        if (item.data?.reactions?.liked == true) {
                            item.setLiked(false)
                            ContentApi(view.context)
                                .removeReaction(item.id, "like", UnlikeResultCallback(item, view))
                        } else {
                            item.setLiked(true)
                            ContentApi(view.context)
                                .addReaction(item.id, "like", LikeResultCallback(item, view))
                        }
                    }
                }
            }
            FeedActionType.Save -> {
                if (view != null && item != null) {
                    if (item.data == null) {
                        UIUtils.showSnackbar(view, view.context.getString(R.string.content_not_available))
                    } else {
                        // Same toggle as Like, keyed on the saved flag and the "save" reaction
                        // name.
                        if (item.data?.reactions?.saved == true) {
                            item.setSaved(false)
                            ContentApi(view.context)
                                .removeReaction(item.id, "save", UnsaveResultCallback(item, view))
                        } else {
                            item.setSaved(true)
                            ContentApi(view.context)
                                .addReaction(item.id, "save", SaveResultCallback(item, view))
                        }
                    }
                }
            }
            FeedActionType.Share -> {
                if (item != null) {
                    val imageUrl = item.data?.permalink
                    // Without a permalink the Share tap is ignored.
                    if (imageUrl != null) {
                        // trim removes the blank lines when the title is empty, leaving just the
                        // URL.
                        val shareText = "${item.displayTitle}\n\n$imageUrl".trim()
                        val intent = Intent(Intent.ACTION_SEND)
                        intent.putExtra(Intent.EXTRA_TEXT, shareText)
                        intent.type = "text/plain"
                        // A null chooser title leaves the system's default heading.
                        activity.startActivity(Intent.createChooser(intent, null))
                    }
                }
            }
            else -> {}
        }
    }

    /**
     * Show more menu.
     */
    fun showMoreMenu(
        activity: Activity,
        view: View?,
        item: StoryItem?,
        feedIntentRelay: IntentRelay<FeedAction>,
        own: Boolean
    ) {
        val source = item?.sourceInfo
        val data: ArticleData? = source?.data
        val username = data?.username
        // A missing source or article data counts as not followed, so the first entry offers
        // Follow, and username may then be null.
        val isFollowed = data?.isFollowed ?: false
        val actions = arrayListOf<DialogAction>().apply {
            val followStr = activity.getString(if (isFollowed) R.string.unfollow_format else R.string.follow_format)
            add(DialogAction(String.format(followStr, username), FollowClick(isFollowed, source, view, feedIntentRelay)))
            // The more-from entry is left out when own is true, so the menu has two entries for
            // own stories and three otherwise.
            if (!own) add(DialogAction(String.format(activity.getString(R.string.more_from_format), username), MoreFromClick(feedIntentRelay, source, activity)))
            add(DialogAction(activity.getString(R.string.copy_link), CopyLinkClick(item, activity, view, feedIntentRelay)))
        }
        // The dialog gets an empty title, and DismissClick also receives the relay.
        BottomActionDialog.factory.show(activity, "", actions, DismissClick(feedIntentRelay))
    }

    /**
     * Static entry point for Java callers that always treats the story as not own, so the
     * more-from entry is shown.
     */
    @JvmStatic
    fun showMenu(
        activity: Activity,
        view: View?,
        item: StoryItem?,
        feedIntentRelay: IntentRelay<FeedAction>
    ) {
        showMoreMenu(activity, view, item, feedIntentRelay, false)
    }

}
