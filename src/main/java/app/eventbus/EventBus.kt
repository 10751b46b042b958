/*
 * Alias exposing the greenrobot EventBus under the app.eventbus package.
 */
package app.eventbus

typealias EventBus = org.greenrobot.eventbus.EventBus
