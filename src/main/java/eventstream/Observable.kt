/*
 * Makes Observable another name for this package's EventSource, with the same type parameter.
 */
package eventstream

typealias Observable<T> = EventSource<T>
