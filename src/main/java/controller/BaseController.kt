/*
 * Lets package controller name app.ui.fragment.BaseController without importing it.
 */
package controller

typealias BaseController = app.ui.fragment.BaseController
