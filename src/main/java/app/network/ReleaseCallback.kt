package app.network

class ReleaseCallback(
    private val callback: (User?, Boolean?) -> Unit
) : (User?, Boolean?) -> Unit {

    override fun invoke(error: User?, ready: Boolean?) {
        callback(error, ready)
        // Released after the callback returns, so the shared gate stays held until the wrapped
        // work is done.
        ApiClient.refreshGate.lock.release()
    }
    
}
