/*
 * Gson type token for replies parsed as ApiResponse of SourceListResult.
 */
package app.api

import app.api.model.ApiResponse
import app.source.SourceListResult
import com.google.gson.reflect.TypeToken

class SourceSubscriptionsListType : TypeToken<ApiResponse<SourceListResult>>()
