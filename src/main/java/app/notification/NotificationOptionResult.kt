/*
 * Wraps the list of notification options with a flags value defaulting to -1.
 */
package app.notification

import com.google.gson.annotations.SerializedName

data class NotificationOptionResult (
    @SerializedName("options") val options: List<NotificationOptionItem>? = null,
    @SerializedName("flags") val flags: Long? = -1L
)
