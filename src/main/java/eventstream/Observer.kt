/*
 * A callback that receives one EventType event per call.
 */
package eventstream

interface Observer<EventType>{
    fun onEvent(event: EventType)
}
