/*
 * Wraps a list of notifications and a pagination cursor, both nullable when absent.
 */
package app.notification

import app.api.model.Pagination
import com.google.gson.annotations.SerializedName

data class NotificationListResult(
    @SerializedName("notifications") val notifications: List<NotificationItem>? = null,
    @SerializedName("cursor") val cursor: Pagination? = null
)
