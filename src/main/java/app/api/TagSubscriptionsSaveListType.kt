package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionListResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to SourceSubscriptionsSaveListType; the name does not change parsing.
 */
class TagSubscriptionsSaveListType : TypeToken<ApiResponse<SubscriptionListResult>>()
