/*
 * Gson type token for replies parsed as ApiResponse of TagListResult.
 */
package app.api

import app.api.model.ApiResponse
import app.tags.model.TagListResult
import com.google.gson.reflect.TypeToken

class TagSubscriptionsListType : TypeToken<ApiResponse<TagListResult>>()
