/*
 * Gives package base the name app.ui.fragment.FeedFragment as a local alias.
 */
package base

typealias FeedFragment = app.ui.fragment.FeedFragment
