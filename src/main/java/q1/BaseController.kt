/*
 * Lets package q1 use the fragment BaseController under its short name.
 */
package q1

typealias BaseController = app.ui.fragment.BaseController
