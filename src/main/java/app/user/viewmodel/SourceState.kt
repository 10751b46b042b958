/*
 * Holds one ArticleData as a followable source and follows or unfollows it by its id. follow and
 * unfollow first change followed and followers through updateFollowState, then run a request on a
 * fresh single-thread executor. The request's callback undoes the change on error. On success it
 * shows a snackbar and posts an EventBus message. openSourcePage passes the model as JSON to
 * ActivityBase after an interstitial ad.
 */
package app.user.viewmodel

import android.app.Activity
import android.content.Intent
import android.view.View
import app.api.SourceApi
import app.common.EventMessage
import app.network.ApiError
import app.subscription.model.SubscriptionResult
import app.ui.launch.showAdThenStart
import article.ArticleData
import com.google.gson.Gson
import ng.catchup.android.R
import ng.catchup.android.activities.ActivityBase
import ng.catchup.android.utils.UIUtils
import app.state.AppState
import java.util.concurrent.Executors

class SourceState(articleData: ArticleData) : AppState<ArticleData>(
    articleData.id,
    articleData
) {

    companion object {
        /**
         * Returns null when either the state or its model is null.
         */
        fun toJson(sourceState: SourceState?): String? {
            return sourceState?.model?.let { Gson().toJson(it) }
        }
    }

    override fun castModel(model: Any?): ArticleData? {
        return model as? ArticleData
    }

    /**
     * Calls the API to follow the source
     */
    fun follow(view: View) {
        // Optimistic update
        updateFollowState(true)

        val frameView = SourceApi(view.context)
        // The source is addressed by the state's id, not by its username; the username only fills
        // the success message.
        val followTask = com.facebook.login.FollowChangeTask(
            frameView,
            id,
            { error: ApiError?, result: SubscriptionResult? ->
                if (error != null) {
                    // Revert the optimistic update
                    updateFollowState(false)
                    UIUtils.showSnackbar(
                        view,
                        error.message ?: view.context.getString(R.string.looks_like_something_is_not_working)
                    )
                } else if (result != null) {
                    // The success message is shown only when the model and its username are both
                    // non-null, but the event is posted either way.
                    val follow = model
                    follow?.let {
                        it.username?.let { uname ->
                            UIUtils.showSnackbar(view, String.format("You are now following %s", uname))
                        }
                    }

                    // Send event
                    org.greenrobot.eventbus.EventBus.getDefault().post(EventMessage(2, this))
                }
            },
            3
        )

        // Each call starts its own executor and shuts it down after queueing the task, so the task
        // still runs once.
        Executors.newSingleThreadExecutor().apply { execute(followTask); shutdown() }
    }

    fun unfollow(view: View) {
        // Optimistic update
        updateFollowState(false)

        val frameView = SourceApi(view.context)
        // As in follow, when both the error and the result are null, neither branch runs and the
        // optimistic unfollow stays.
        val unfollowTask = com.facebook.bolts.UnfollowOrForgotPasswordTask(
            frameView,
            id,
            { error: ApiError?, result: SubscriptionResult? ->
                if (error != null) {
                    // Revert the optimistic update
                    updateFollowState(true)
                    UIUtils.showSnackbar(
                        view,
                        error.message ?: view.context.getString(R.string.looks_like_something_is_not_working)
                    )
                } else if (result != null) {
                    // On success this posts EventMessage 3, where follow posts 2.
                    val follow = model
                    follow?.let {
                        it.username?.let { uname ->
                            UIUtils.showSnackbar(view, String.format("You are no longer following %s", uname))
                        }
                    }

                    // Send event
                    org.greenrobot.eventbus.EventBus.getDefault().post(EventMessage(3, this))
                }
            },
            2
        )

        Executors.newSingleThreadExecutor().apply { execute(unfollowTask); shutdown() }
    }

    fun updateFollowState(followed: Boolean) {
        model?.let {
            it.followers = if (followed) {
                // There is no floor on the increment, unlike in ProfileItemState: -1 followers
                // becomes 0, and 5 becomes 6.
                it.followers + 1
            } else {
                // Unfollowing at 0 followers stays at 0, and 5 becomes 4.
                Math.max(0, it.followers - 1)
            }
            it.followed = followed
            notifyChanged()
        }
    }

    fun openSourcePage(activity: Activity) {
        Intent(activity, ActivityBase::class.java).apply {
            putExtra("proxy", 122)
            // this@SourceState is needed because a plain this inside apply is the Intent; with no
            // model, the extra is null.
            putExtra("source", toJson(this@SourceState))
        }.run {
            // showAdThenStart calls startActivity from the callback it passes to
            // Ads.inters.showInterstitial.
            activity.showAdThenStart(this)
        }
    }
}
