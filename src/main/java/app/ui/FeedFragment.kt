/*
 * Lets code in app.ui use app.ui.fragment.FeedFragment under its short name.
 */
package app.ui

typealias FeedFragment = app.ui.fragment.FeedFragment
