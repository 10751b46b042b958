/*
 * Gson type token describing an ApiResponse that carries a UserForgotResult message.
 */
package app.api

import app.api.model.ApiResponse
import app.auth.UserForgotResult
import com.google.gson.reflect.TypeToken

class UserForgotResultType : TypeToken<ApiResponse<UserForgotResult>>()
