/*
 * Alias under which feed code names app.network.ApiError as FeedFailure.
 */
package app.feed2

typealias FeedFailure = app.network.ApiError
