package app.api

import app.api.model.ApiResponse
import app.source.model.SourcesResponse
import com.google.gson.reflect.TypeToken

class DraftSetType : TypeToken<ApiResponse<SourcesResponse>>()
