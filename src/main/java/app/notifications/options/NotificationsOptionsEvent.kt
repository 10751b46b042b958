/*
 * Each emission fills only one field: updateState sets state, and postEffect sets effect.
 */
package app.notifications.options

data class NotificationsOptionsEvent(
    val state: NotificationsOptionsState? = null,
    val effect: NotificationsOptionsEffect? = null
)
