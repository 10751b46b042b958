package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to TagUnsubscribeResultType, SourceSubscribeResultType and SourceUnsubscribeResultType.
 */
class TagSubscribeResultType : TypeToken<ApiResponse<SubscriptionResult>>()
