/*
 * Lets package controller name app.ui.fragment.ControllerHost without importing it.
 */
package controller

typealias ControllerHost = app.ui.fragment.ControllerHost
