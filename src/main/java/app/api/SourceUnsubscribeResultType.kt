/*
 * Gson type token for replies parsed as ApiResponse of SubscriptionResult.
 */
package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionResult
import com.google.gson.reflect.TypeToken

class SourceUnsubscribeResultType : TypeToken<ApiResponse<SubscriptionResult>>()
