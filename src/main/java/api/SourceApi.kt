/*
 * Module-internal alias so code in package api can name app.api.SourceApi.
 */
package api

internal typealias SourceApi = app.api.SourceApi
