/*
 * Gson type token for an ApiResponse carrying a ProfileResponse acknowledgement.
 */
package app.api

import app.api.model.ApiResponse
import app.api.model.ProfileResponse
import com.google.gson.reflect.TypeToken

class ReactionRemoveType : TypeToken<ApiResponse<ProfileResponse>>()
