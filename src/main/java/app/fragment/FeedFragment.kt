/*
 * Alias exposing app.ui.fragment.FeedFragment under the app.fragment package.
 */
package app.fragment

typealias FeedFragment = app.ui.fragment.FeedFragment
