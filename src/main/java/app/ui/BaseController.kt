/*
 * Lets code in app.ui name app.ui.fragment.BaseController without importing that package.
 */
package app.ui

typealias BaseController = app.ui.fragment.BaseController
