/*
 * Gives package fragments the short name FeedFragment for app.ui.fragment.FeedFragment.
 */
package fragments

typealias FeedFragment = app.ui.fragment.FeedFragment
