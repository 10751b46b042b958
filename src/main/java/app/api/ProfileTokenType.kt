package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionResult
import com.google.gson.reflect.TypeToken

/**
 * Same generic type as TokenResultType.
 */
class ProfileTokenType : TypeToken<ApiResponse<SubscriptionResult>>()
