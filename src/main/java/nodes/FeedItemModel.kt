/*
 * Lets code in package nodes name the feed item type FeedItemModel.
 */
package nodes

typealias FeedItemModel = app.feed3.FeedItem
