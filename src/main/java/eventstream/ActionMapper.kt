/*
 * A function from any action object to the state it maps to.
 */
package eventstream

interface ActionMapper: Function1<Any, Any>
