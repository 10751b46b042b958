package serial.presenter

import app.events.IntentRelay
import eventstream.EventConsumer
import java.util.concurrent.Executors

/**
 * Relay that can run work off the caller's thread, one task at a time and in submission order.
 */
abstract class SerialPresenter <I, VM> : IntentRelay<VM>(), EventConsumer {

    private val executor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Shutting down lets queued tasks finish but rejects new serialExecute calls.
     */
    override fun destroy() {
        super.destroy()
        executor.shutdown()
    }

    /**
     * Events from a BinderConnection arrive here and go on to the typed onIntent; the connection's
     * mapper turns every event into an I.
     */
    @Suppress("UNCHECKED_CAST")
    override fun consume(event: Any?) {
        if (event != null) onIntent(event as I)
    }

    open fun onIntent(event: I) {

    }

    fun serialExecute(run: () -> Unit) {
        executor.execute(run)
    }

}
