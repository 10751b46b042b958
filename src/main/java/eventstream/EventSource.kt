/*
 * Lets observers register for and unregister from IntentType events.
 */
package eventstream

interface EventSource<IntentType>{
    fun subscribe(observer: Observer<IntentType>)
    fun  unsubscribe(observer: Observer<IntentType>)
}
