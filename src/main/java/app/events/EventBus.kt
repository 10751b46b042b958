/*
 * Alias exposing the greenrobot EventBus under the app.events package.
 */
package app.events

typealias EventBus = org.greenrobot.eventbus.EventBus
