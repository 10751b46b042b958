/*
 * Gives package base the name app.ui.fragment.BaseController as a local alias.
 */
package base

typealias BaseController = app.ui.fragment.BaseController
