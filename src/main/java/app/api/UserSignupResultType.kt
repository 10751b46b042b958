/*
 * Gson type token describing an ApiResponse that carries a UserSignupResult.
 */
package app.api

import app.api.model.ApiResponse
import app.auth.UserSignupResult
import com.google.gson.reflect.TypeToken

class UserSignupResultType : TypeToken<ApiResponse<UserSignupResult>>()
