/*
 * Makes the notification row holder reachable from the notification package as well.
 */
package notification

typealias NotificationSource = notifications.NotificationSource
