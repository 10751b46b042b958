/*
 * Gson type token for replies parsed as ApiResponse of FeedListResult.
 */
package app.api

import app.api.model.ApiResponse
import model.feed.FeedListResult
import com.google.gson.reflect.TypeToken

class FollowingFeedType : TypeToken<ApiResponse<FeedListResult>>()
