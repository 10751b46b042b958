package app.api

import app.api.model.ApiResponse
import app.profile.ProfileItem
import com.google.gson.reflect.TypeToken

/**
 * Same generic type as FeedPageType, FeedSetType and FeedThreadType.
 */
class FeedResultType : TypeToken<ApiResponse<ProfileItem>>()
