/*
 * Receives one event per call, and that event may be null.
 */
package eventstream

interface EventConsumer{
    fun consume(event:Any?)
}
