/*
 * Alias exposing app.ui.fragment.FeedFragment under the app.base package.
 */
package app.base

typealias FeedFragment = app.ui.fragment.FeedFragment
