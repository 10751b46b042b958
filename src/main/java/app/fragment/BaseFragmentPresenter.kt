/*
 * Alias exposing app.ui.fragment.BaseFragmentPresenter under the app.fragment package.
 */
package app.fragment

typealias BaseFragmentPresenter = app.ui.fragment.BaseFragmentPresenter
