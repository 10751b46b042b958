package app.api

import app.api.model.ApiResponse
import app.profile.ProfileItem
import com.google.gson.reflect.TypeToken

/**
 * Same generic type as FollowProfileItemType.
 */
class ProfileUpdateItemType : TypeToken<ApiResponse<ProfileItem>>()
