/*
 * Models a notification setting that can nest child options through list, with value defaulting to
 * 0. Flags is mutable, a plain Java field, and unannotated.
 */
package app.notification

import com.google.gson.annotations.SerializedName

data class NotificationOptionItem(
    @SerializedName("title") val title: String? = null,
    @SerializedName("type") val type: String? = null,
    @SerializedName("value") val value: Long? = 0L,
    @SerializedName("list") val list: List<NotificationOptionItem>? = null,

    @JvmField
    var flags: Long? = 0L
)
