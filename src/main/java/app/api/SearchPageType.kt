package app.api

import app.api.model.ApiResponse
import app.auth.UserLoginResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to SearchSetType.
 */
class SearchPageType : TypeToken<ApiResponse<UserLoginResult>>()
