/*
 * Makes EventBusSubscriber another name for greenrobot's Subscribe annotation.
 */
package eventbus

typealias EventBusSubscriber = org.greenrobot.eventbus.Subscribe
