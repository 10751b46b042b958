package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Base for coroutines that may only suspend in their own scope.
 */
internal abstract class RestrictedSuspendImpl(
    completion: Continuation<Any?>?,
) : SuspendImpl(completion) {
    init {
            // A completion carrying any other context is rejected with IllegalArgumentException; a
            // null completion is allowed.
            require(completion == null || completion.context === EmptyCoroutineContext) {
                "Coroutines with restricted suspension must have EmptyCoroutineContext"
            }
    }

    /**
     * Always empty, whatever the completion holds.
     */
    override val context: CoroutineContext get() = EmptyCoroutineContext
}
