package app.network

class ReleaseCallback(
    private val callback: (User?, Boolean?) -> Unit
) : (User?, Boolean?) -> Unit {

    override fun invoke(firstItem: User?, hasError: Boolean?) {
        callback(firstItem, hasError)
        // Released after the callback returns, so the shared gate stays held until the wrapped
        // work is done.
        ApiClient.manager.lock.release()
    }
    
}
