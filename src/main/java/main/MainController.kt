/*
 * Lets code in package main name app.main.MainController simply as MainController.
 */
package main

typealias MainController = app.main.MainController
