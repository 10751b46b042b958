/*
 * Lets package screens refer to FeedFragment by its simple name.
 */
package screens

typealias FeedFragment = app.ui.fragment.FeedFragment
