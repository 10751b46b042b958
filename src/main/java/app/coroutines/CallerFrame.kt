package app.coroutines

/**
 * The frame of the function that called the current suspension point.
 */
internal interface CallerFrame {
    /**
     * Null when there is no calling frame, which ends the chain.
     */
    public val callerFrame: CallerFrame?
}
