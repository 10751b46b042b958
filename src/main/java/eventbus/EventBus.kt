/*
 * Lets package eventbus name greenrobot's EventBus without its full package.
 */
package eventbus

typealias EventBus = org.greenrobot.eventbus.EventBus
