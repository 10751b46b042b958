/*
 * Module-internal alias so code in package api can name app.api.TagApi.
 */
package api

internal typealias TagApi = app.api.TagApi
