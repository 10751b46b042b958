/*
 * Module-internal alias so code in package api can name app.api.UserApi.
 */
package api

internal typealias UserApi = app.api.UserApi
