package app.api

import app.api.model.ApiResponse
import app.source.SourceListResult
import com.google.gson.reflect.TypeToken

/**
 * Same generic type as SourceSearchListType and SourceSubscriptionsListType.
 */
class SourceItemsListType : TypeToken<ApiResponse<SourceListResult>>()
