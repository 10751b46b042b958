/*
 * Second name, FeedItemHolder, for FeedItem in the same package.
 */
package app.feed3

typealias FeedItemHolder = FeedItem
