/*
 * Gson type token for an ApiResponse carrying a UserCheckResult availability flag.
 */
package app.api

import app.api.model.ApiResponse
import app.auth.UserCheckResult
import com.google.gson.reflect.TypeToken

class UserCheckResultType : TypeToken<ApiResponse<UserCheckResult>>()
