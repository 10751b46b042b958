/*
 * Alias exposing app.ui.fragment.BaseController under the app.controller package.
 */
package app.controller

typealias BaseController = app.ui.fragment.BaseController
