/*
 * Lets package events name app.events.IntentRelay as EventEmitter, keeping its type parameter.
 */
package events

typealias EventEmitter<T> = app.events.IntentRelay<T>
