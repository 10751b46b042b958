package app.api

import android.content.Context
import app.api.model.ProfileResponse
import app.network.ApiClient
import app.network.ApiError
import model.feed.FeedListResult
import java.util.concurrent.ExecutorService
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
  fun fetchUser(id: String, key: String?, callback: (ApiError?, ProfileResponse?) -> Unit) {
    val userTask = ReactionAddTask(id, key, this, callback)
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(userTask)
    executorService.shutdown()
  }

  /**
   * token is accepted but never reaches FetchFeedTask.
   */
  fun fetchFeed(query: String?, token: Int, callback: (ApiError?, FeedListResult?) -> Unit) {
    val tagTask = TagContentTask(null, this, query, callback)
    // The callback runs on this executor's thread.
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(tagTask)
    executorService.shutdown()
  }

  /**
   * token may be null; the callback runs off the caller's thread.
   */
  fun fetchPhoto(user: String, token: String?, callback: (ApiError?, ProfileResponse?) -> Unit) {
    val photoTask = ReactionOrSignupTask(user, token, this, callback, 0)
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(photoTask)
    executorService.shutdown()
  }

  /**
   * Loads one page of the latest stories, newest first, on a fresh single-thread executor.
   */
  fun loadPage(cursor: String?, limit: Int, callback: (ApiError?, FeedListResult?) -> Unit) {
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute {
      val params = HashMap<String, String?>()
      params["cursor"] = cursor
      params["limit"] = limit.toString()
      getWithQuery("/content/latest", buildQuery(params), MessageListType().type, callback)
    }
    executorService.shutdown()
  }

  /**
   * Loads one page of the stories of the followed sources and topics; runs on the calling thread.
   */
  fun loadFollowing(cursor: String?, limit: Int, callback: (ApiError?, FeedListResult?) -> Unit) {
    val params = HashMap<String, String?>()
    params["cursor"] = cursor
    params["limit"] = limit.toString()
    getWithQuery("/content/following", buildQuery(params), MessageResultType().type, callback)
  }
}
