/*
 * Lets package q1 use the FeedFragment type under its simple name.
 */
package q1

typealias FeedFragment = app.ui.fragment.FeedFragment
