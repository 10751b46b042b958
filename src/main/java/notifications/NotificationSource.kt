package notifications

import app.state.AppState

/**
 * The shared holder of one notification row. action is the server's action for the row's button
 * (follow, update...); maxNameLength() is the length usernames are shortened to in the row's text.
 */
class NotificationSource(value: NotificationData) : AppState<NotificationData>(value.id, value),
    java.io.Serializable {

    /**
     * Null while the holder has no data.
     */
    val action: String? get() = data?.action

    fun maxNameLength(): Int = MAX_NAME_LENGTH

    /**
     * A value of any other type becomes null instead of throwing.
     */
    override fun castValue(value: Any?): NotificationData? = value as? NotificationData

    companion object {
        const val MAX_NAME_LENGTH = 20
    }
}
