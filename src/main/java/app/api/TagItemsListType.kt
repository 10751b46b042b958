package app.api

import app.api.model.ApiResponse
import app.tags.model.TagListResult
import com.google.gson.reflect.TypeToken

/**
 * Same generic shape as TagSearchListType and TagSubscriptionsListType.
 */
class TagItemsListType : TypeToken<ApiResponse<TagListResult>>()
