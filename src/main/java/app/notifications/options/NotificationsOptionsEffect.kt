/*
 * One-off effects, each posted once through postEffect: a list position to update, a toast text,
 * or the dismissal.
 */
package app.notifications.options

sealed class NotificationsOptionsEffect {
    data class UpdateIndex(val position: Int) : NotificationsOptionsEffect()
    data class Toast(val message: String) : NotificationsOptionsEffect()
    object Dismissed : NotificationsOptionsEffect()
}
