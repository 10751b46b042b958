package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionResult
import com.google.gson.reflect.TypeToken

/**
 * Same generic type as TagSubscribeResultType.
 */
class TagUnsubscribeResultType : TypeToken<ApiResponse<SubscriptionResult>>()
