package eventstream

/**
 * Source of events; observers are added and removed by reference.
 */
interface EventSource<IntentType>{
    fun subscribe(fn: Observer<IntentType>)
    fun  unsubscribe(fn: Observer<IntentType>)
}
