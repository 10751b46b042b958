/*
 * Lets package eventbus use greenrobot's Subscribe annotation under this package.
 */
package eventbus

typealias Subscribe = org.greenrobot.eventbus.Subscribe
