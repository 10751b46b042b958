package notificationsettings

/** The notification settings screen is the notification options controller. */
typealias NotificationSettingsScreen = app.notifications.options.NotificationsOptionsController
