package app.api

import app.api.model.ApiResponse
import app.source.model.SourcesResponse
import com.google.gson.reflect.TypeToken

/**
 * Same generic type as DraftListType and DraftSetType.
 */
class DraftResultType : TypeToken<ApiResponse<SourcesResponse>>()
