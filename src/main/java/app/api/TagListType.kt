package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionListResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to TokenListType.
 */
class TagListType : TypeToken<ApiResponse<SubscriptionListResult>>()
