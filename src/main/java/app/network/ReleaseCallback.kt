/*
 * Runs the wrapped callback first, then releases the shared refresh gate's lock.
 */
package app.network

class ReleaseCallback(
    private val callback: (ApiError?, Boolean?) -> Unit
) : (ApiError?, Boolean?) -> Unit {

    override fun invoke(error: ApiError?, ready: Boolean?) {
        callback(error, ready)
        ApiClient.refreshGate.lock.release()
    }
    
}
