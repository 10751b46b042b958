/*
 * Gson type token describing an ApiResponse that carries a NotificationOptionResult.
 */
package app.api

import app.api.model.ApiResponse
import app.notification.NotificationOptionResult
import com.google.gson.reflect.TypeToken

class NotificationOptionResultType : TypeToken<ApiResponse<NotificationOptionResult>>()
