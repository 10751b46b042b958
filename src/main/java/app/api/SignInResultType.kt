package app.api

import app.api.model.ApiResponse
import app.auth.UserLoginResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to UserLoginResultType.
 */
class SignInResultType : TypeToken<ApiResponse<UserLoginResult>>()
