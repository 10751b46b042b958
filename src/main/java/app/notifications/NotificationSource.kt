/*
 * Makes notifications.NotificationSource available under this package's name.
 */
package app.notifications

typealias NotificationSource = notifications.NotificationSource
