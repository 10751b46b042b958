/*
 * Lets code in package model name model.feed.FeedItem simply as FeedItem.
 */
package model

typealias FeedItem = model.feed.FeedItem
