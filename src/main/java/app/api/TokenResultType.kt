package app.api

import app.api.model.ApiResponse
import app.subscription.model.SubscriptionResult
import com.google.gson.reflect.TypeToken

/**
 * Identical shape to ProfileTokenType, TagResultType and TagSetType.
 */
class TokenResultType : TypeToken<ApiResponse<SubscriptionResult>>()
