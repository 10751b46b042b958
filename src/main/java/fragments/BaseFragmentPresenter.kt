/*
 * Gives package fragments the short name BaseFragmentPresenter for
 * app.ui.fragment.BaseFragmentPresenter.
 */
package fragments

typealias BaseFragmentPresenter = app.ui.fragment.BaseFragmentPresenter
