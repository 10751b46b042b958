/*
 * Gson type token describing an ApiResponse that carries a ProfileUrl.
 */
package app.api

import app.api.model.ApiResponse
import app.profile.ProfileUrl
import com.google.gson.reflect.TypeToken

class ProfileUrlType : TypeToken<ApiResponse<ProfileUrl>>()
