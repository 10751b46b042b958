/*
 * Alias exposing app.ui.fragment.BaseController under the app.base package.
 */
package app.base

typealias BaseController = app.ui.fragment.BaseController
