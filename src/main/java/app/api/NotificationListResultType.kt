/*
 * Gson type token describing an ApiResponse that carries a NotificationListResult.
 */
package app.api

import app.api.model.ApiResponse
import app.notification.NotificationListResult
import com.google.gson.reflect.TypeToken

class NotificationListResultType : TypeToken<ApiResponse<NotificationListResult>>()
