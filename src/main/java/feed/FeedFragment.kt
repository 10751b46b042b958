/*
 * Lets package feed name app.ui.fragment.FeedFragment without importing it.
 */
package feed

typealias FeedFragment = app.ui.fragment.FeedFragment
