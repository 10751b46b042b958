/*
 * Module-internal alias so code in package api can name app.api.NotificationApi.
 */
package api

internal typealias NotificationApi = app.api.NotificationApi
