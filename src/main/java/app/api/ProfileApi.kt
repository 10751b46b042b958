package app.api

import android.content.Context
import app.api.model.ProfileResponse
import app.auth.UserCheckResult
import app.network.ApiClient
import app.network.ApiError
import app.profile.ProfileItem
import app.profile.ProfileRequest
import ng.catchup.android.R
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.regex.Pattern

/**
 * Starts each request on its own background thread and answers through a callback.
 */
internal class ProfileApi(context: Context) : ApiClient(context = context) {
  companion object {
    @JvmField
    val VIEW_TYPE = 0
  }

  /**
   * The callback gets a null result when validation fails locally.
   */
  fun checkUsername(
    username: String,
    callback: (ApiError?, UserCheckResult?) -> Unit,
  ) {
    // Usernames may only contain letters, digits and underscores.
    if (username.isBlank() || !Pattern.compile("[a-zA-Z0-9_]+").matcher(username)
            .matches()
    ) {
      // Rejected names never reach the network; the error goes back synchronously on the caller's
      // thread.
      val errorMessage = context.getString(R.string.error_invalid_username)
      callback(
        ApiError(context.getString(R.string.key_message), errorMessage), null
      )
      // Skips the background task once the callback has already fired.
      return
    }
    // Only names that passed the check reach this point, e.g. "john_doe1". Names like "john doe"
    // or a blank name return above.
    val usernameCheckTask =
      UsernameCheckTask(profileApi = this, username = username, callback = callback)
    // A new single-thread executor per call, shut down once its task ends.
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(usernameCheckTask)
    // shutdown only stops new tasks. The queued check still runs to the end.
    executorService.shutdown()
  }

  /**
   * The callback runs on the executor thread, not the caller's.
   */
  fun updateProfile(request: ProfileRequest, callback: (ApiError?, ProfileItem?) -> Unit) {
    val profileUpdateTask =
      ProfileUpdateTask(request, this, callback)
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(profileUpdateTask)
    executorService.shutdown()
  }

  /**
   * Loads the signed-in user's own profile; runs on the calling thread.
   */
  fun loadOwnProfile(callback: (ApiError?, ProfileItem?) -> Unit) {
    getWithQuery("/profile/user", null, OwnProfileItemType().type, callback)
  }

  /**
   * Deletes the signed-in user's account, on a fresh single-thread executor.
   */
  fun deleteAccount(callback: (ApiError?, ProfileResponse?) -> Unit) {
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute {
      // The body is empty, so nothing in the request names the account.
      postJson("/profile/delete", HashMap(), ProfileDeleteType().type, callback)
    }
    // shutdown does not cancel the delete. The executor just takes no further tasks.
    executorService.shutdown()
  }

  /**
   * Stops following a user; runs on the calling thread.
   */
  fun unfollow(username: String, callback: (ApiError?, ProfileItem?) -> Unit) {
    // username goes into the path unescaped, so it must not contain '/', '?' or spaces.
    postJson("/profile/unfollow/$username", HashMap(), UnfollowProfileItemType().type, callback)
  }
}
