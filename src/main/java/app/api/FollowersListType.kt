package app.api

import app.api.model.ApiResponse
import app.profile.ProfileListResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to FollowingsListType.
 */
class FollowersListType : TypeToken<ApiResponse<ProfileListResult>>()
