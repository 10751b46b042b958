package app.subscriptions.event

/**
 * What the subscriptions screen tells its listeners (the rating prompt counts these).
 */
sealed class SubscriptionEvent {
    /** The user switched between the Sources and Topics tabs. */
    object PageSelected : SubscriptionEvent()
}
