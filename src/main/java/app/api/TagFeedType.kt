/*
 * Gson type token describing an ApiResponse whose result is a FeedListResult.
 */
package app.api

import app.api.model.ApiResponse
import model.feed.FeedListResult
import com.google.gson.reflect.TypeToken

class TagFeedType : TypeToken<ApiResponse<FeedListResult>>()
