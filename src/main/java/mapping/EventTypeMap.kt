package mapping

/**
 * Maps an event-bus message type (app.common.EventMessage.type, counted from 1) to the case
 * number the feed presenters switch on.
 */
object EventTypeMap {
    /**
     * Example: type 1 gives case 0 and type 3 gives case 2; type 0 gives -1.
     */
    @JvmStatic
    fun ordinal(type: Int): Int = type - 1
}
