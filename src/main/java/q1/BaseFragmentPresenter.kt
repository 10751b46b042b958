/*
 * Lets package q1 refer to BaseFragmentPresenter by its simple name.
 */
package q1

typealias BaseFragmentPresenter = app.ui.fragment.BaseFragmentPresenter
