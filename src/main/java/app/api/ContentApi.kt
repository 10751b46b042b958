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
internal class ContentApi(context: Context) : ApiClient(context = context) {
  companion object {
    @JvmField
    val VIEW_TYPE = 0
  }

  /**
   * type may be null and is passed as the task's type.
   */
  fun addReaction(id: String, type: String?, callback: (ApiError?, ProfileResponse?) -> Unit) {
    val reactionAddTask = ReactionAddTask(id, type, this, callback)
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(reactionAddTask)
    // shutdown does not cancel the queued reaction. The task still runs, and then the thread ends.
    executorService.shutdown()
  }

  /**
   * token is accepted but never reaches TagContentTask.
   */
  fun loadTagFeed(tag: String?, token: Int, callback: (ApiError?, FeedListResult?) -> Unit) {
    // The first constructor argument is always null on this path.
    val tagTask = TagContentTask(null, this, tag, callback)
    // The callback runs on this executor's thread.
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(tagTask)
    executorService.shutdown()
  }

  /**
   * type may be null; the callback runs off the caller's thread.
   */
  fun removeReaction(id: String, type: String?, callback: (ApiError?, ProfileResponse?) -> Unit) {
    // Removal goes through ReactionOrSignupTask with a trailing 0, not through a task of its own.
    val reactionRemoveTask = ReactionOrSignupTask(id, type, this, callback, 0)
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute(reactionRemoveTask)
    executorService.shutdown()
  }

  /**
   * Loads one page of the latest stories, newest first, on a fresh single-thread executor.
   */
  fun loadPage(cursor: String?, limit: Int, callback: (ApiError?, FeedListResult?) -> Unit) {
    val executorService: ExecutorService = Executors.newSingleThreadExecutor()
    executorService.execute {
      // The map allows null values, so a null cursor still gets an entry.
      val params = HashMap<String, String?>()
      params["cursor"] = cursor
      // limit is sent as text, e.g. 20 becomes "20". It is not range-checked.
      params["limit"] = limit.toString()
      getWithQuery("/content/latest", buildQuery(params), LatestFeedType().type, callback)
    }
    executorService.shutdown()
  }

  /**
   * Loads one page of the stories of the followed sources and topics; runs on the calling thread.
   */
  fun loadFollowing(cursor: String?, limit: Int, callback: (ApiError?, FeedListResult?) -> Unit) {
    // Unlike loadPage there is no executor, so the request is made on whatever thread calls this.
    val params = HashMap<String, String?>()
    params["cursor"] = cursor
    params["limit"] = limit.toString()
    getWithQuery("/content/following", buildQuery(params), FollowingFeedType().type, callback)
  }
}
