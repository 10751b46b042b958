package app.api

import android.content.Context
import app.api.model.ProfileResponse
import app.network.ApiClient
import app.network.User
import model.feed.FeedListResult
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Each fetch runs on a fresh single-thread executor and answers through its callback.
 */
internal class SyncManager(context: Context) : ApiClient(context = context) {
  companion object {
    @JvmField
    val VIEW_TYPE = 0
  }

  /**
   * key may be null and is passed as the task's token.
   */
  fun fetchUser(id: String, key: String?, callback: (User, ProfileResponse) -> Unit) {
    val userTask = FetchUserTask(user = id, token = key, syncManager = this, callback = callback)
    val executorService: Executor = Executors.newSingleThreadExecutor()
    executorService.execute(userTask)
  }

  /**
   * token is accepted but never reaches FetchFeedTask.
   */
  fun fetchFeed(query: String?, token: Int, callback: (User, FeedListResult) -> Unit) {
    val tagTask = FetchFeedTask(
      tag = query,
      syncManager = this,
      callback = callback
    )
    // The callback runs on this executor's thread.
    val executorService: Executor = Executors.newSingleThreadExecutor()
    executorService.execute(tagTask)
  }

  /**
   * token may be null; the callback runs off the caller's thread.
   */
  fun fetchPhoto(user: String, token: String?, callback: (User, ProfileResponse) -> Unit) {
    val photoTask = FetchPhotoTask(
      user = user,
      token = token,
      syncManager = this,
      callback = callback
    )
    val executorService: Executor = Executors.newSingleThreadExecutor()
    executorService.execute(photoTask)
  }
}
