/*
 * Lets package screens use the fragment BaseController by its short name.
 */
package screens

typealias BaseController = app.ui.fragment.BaseController
