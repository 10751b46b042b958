/*
 * Wraps one ProfileItem in an AppState keyed by its id and flips its follow state. toggleFollow
 * changes followed and followers together through updateFollowState and tells onStateChanged. It
 * then runs a follow or unfollow task on a fresh single-thread executor. The task's callback
 * either undoes the change or takes the server's profile, then shows a snackbar, posts an EventBus
 * message and calls onActionComplete. load copies this profile into Globals.currentUser when both
 * hold the same user.
 */
package app.user.follow

import android.content.Context
import android.view.View
import app.api.ProfileApi
import app.common.EventMessage
import app.network.ApiCallTask
import app.network.ApiError
import app.profile.ProfileItem
import ng.catchup.android.R
import ng.catchup.android.utils.UIUtils
import app.state.AppState
import shared.Globals
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * The observable holder of one profile, with its follow and unfollow actions
 */
class ProfileItemState(value: ProfileItem) : AppState<ProfileItem>(value.id, value), java.io.Serializable {
    
    /**
     * A safe cast, so any value that is not a ProfileItem gives null.
     */
    override fun castModel(obj: Any?): ProfileItem? = obj as? ProfileItem

    /**
     * The profile this controller holds; the same object as data.
     */
    val profile: ProfileItem? get() = data

    /**
     * Loads this profile into the signed-in user's holder (Globals.currentUser) when both are the same
     * user, so that the screens bound to that holder show the new copy; returns at once otherwise.
     */
    fun load() {
        val current = Globals.currentUser ?: return
        // The reference check skips the copy when this object is itself the current-user holder,
        // and the id check stops another user's profile from overwriting it.
        if (current !== this && current.id == id) {
            current.updateModel(data)
        }
    }

    companion object {
        /**
         * The signed-in user: Globals.currentUser, read back from the "user_profile" preference that
         * AppContext.saveLoginResult writes when the app was restarted; null when there is none.
         */
        fun find(context: Context): ProfileItemState? {
            Globals.prepareMain(context)
            return Globals.currentUser
        }
    }
    
    /**
     * Toggle follow/unfollow for the user
     */
    fun toggleFollow(
        context: Context,
        view: View?,
        onStateChanged: ((ProfileItemState) -> Unit)?,
        onActionComplete: ((String, Boolean) -> Unit)?
    ) {
        // With no model, nothing happens and neither callback is called.
        val profile = this.model ?: return
        val username = profile.username
        
        // A null or blank username fails before any change or request: the message goes to the
        // snackbar and to onActionComplete with false.
        if (username.isNullOrBlank()) {
            val message = context.getString(R.string.error_invalid_username)
            UIUtils.showSnackbar(view, message)
            onActionComplete?.invoke(message, false)
            return
        }
        
        val accountManager = ProfileApi(context)
        // The current followed flag picks the direction: true sends an unfollow and false sends a
        // follow.
        val isFollowing = profile.followed
        
        // Optimistic update
        if (isFollowing) {
            // Unfollow
            updateFollowState(false)
            onStateChanged?.invoke(this)
            
            // If the callback gets neither an error nor a profile, neither branch runs, so the
            // optimistic state stays and onActionComplete is never called.
            val unfollowTask = com.facebook.login.FollowChangeTask(
                accountManager,
                username,
                { error: ApiError?, updatedProfile: ProfileItem? ->
                    if (error != null) {
                        // Error occurred, revert
                        updateFollowState(true)
                        onStateChanged?.invoke(this)
                        val message = error.message ?: context.getString(R.string.looks_like_something_is_not_working)
                        UIUtils.showSnackbar(view, message)
                        onActionComplete?.invoke(message, false)
                    } else if (updatedProfile != null) {
                        // Success
                        updateModel(updatedProfile)
                        val successMsg = context.getString(R.string.user_unfollow_toast).format(username)
                        if (view != null) {
                            UIUtils.showSnackbar(view, successMsg)
                        }
                        // The event is posted only after success; the follow branch posts 7
                        // instead.
                        org.greenrobot.eventbus.EventBus.getDefault().post(EventMessage(8, this))
                        onActionComplete?.invoke(successMsg, true)
                    }
                },
                2
            )
            
            // Each call gets its own executor, and calling shutdown right after execute still lets
            // the queued task run before the thread ends.
            Executors.newSingleThreadExecutor().apply { execute(unfollowTask); shutdown() }
        } else {
            // Follow
            updateFollowState(true)
            onStateChanged?.invoke(this)
            
            val followTask = ApiCallTask(
                accountManager,
                username,
                { error: ApiError?, updatedProfile: ProfileItem? ->
                    if (error != null) {
                        // Error occurred, revert
                        updateFollowState(false)
                        onStateChanged?.invoke(this)
                        val message = error.message ?: context.getString(R.string.looks_like_something_is_not_working)
                        if (view != null) {
                            UIUtils.showSnackbar(view, message)
                        }
                        onActionComplete?.invoke(message, false)
                    } else if (updatedProfile != null) {
                        // Success
                        updateModel(updatedProfile)
                        val successMsg = context.getString(R.string.user_follow_toast).format(username)
                        if (view != null) {
                            UIUtils.showSnackbar(view, successMsg)
                        }
                        org.greenrobot.eventbus.EventBus.getDefault().post(EventMessage(7, this))
                        onActionComplete?.invoke(successMsg, true)
                    }
                },
                1
            )
            
            Executors.newSingleThreadExecutor().apply { execute(followTask); shutdown() }
        }
    }
    
    /**
     * Update the following state in the model
     */
    fun updateFollowState(followed: Boolean) {
        // This is not guarded by the current flag, so calling it with true twice counts two new
        // followers. For example, 5 followers becomes 6 on true and 4 on false, and 0 stays 0 on
        // false.
        model?.let { profile ->
            profile.followers = if (followed) {
                // A negative count is lifted to 0 before adding, so -3 becomes 1.
                max(0, profile.followers) + 1
            } else {
                max(0, profile.followers - 1)
            }
            profile.followed = followed
            notifyChanged()
        }
    }
}
