package eventstream

/**
 * Receives a single value that may be null.
 */
interface Consumer2{
    fun consume(event:Any?)
}
