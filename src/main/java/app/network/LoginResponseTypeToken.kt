package app.network

import app.api.model.ApiResponse
import app.auth.UserLoginResult
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the generic arguments at runtime so Gson can parse the nested response type.
 */
class LoginResponseTypeToken : TypeToken<ApiResponse<UserLoginResult?>?>() { /* Helper to access nested data type cleanly */ }
