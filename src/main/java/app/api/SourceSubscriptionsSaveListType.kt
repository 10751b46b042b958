package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionListResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to TagSubscriptionsSaveListType.
 */
class SourceSubscriptionsSaveListType : TypeToken<ApiResponse<SubscriptionListResult>>()
