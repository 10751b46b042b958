package app.api

import app.api.model.ApiResponse
import app.source.SourceListResult
import com.google.gson.reflect.TypeToken

/**
 * Same generic type as DraftListType and DraftSetType.
 */
class DraftResultType : TypeToken<ApiResponse<SourceListResult>>()
