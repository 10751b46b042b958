package app.network

import app.auth.UserLoginResult
import app.prompt.AppContext
import storage.SessionStore

class ErrorHandler(
    private val callback: (ApiError?, Boolean?) -> Unit,
    private val client: ApiClient
) : (ApiError?, Any?) -> Unit {

    override fun invoke(error: ApiError?, response: Any?) {
        when {
            // An error passed in is forwarded as is, with no token stored.
            error != null -> {
                // The server refused the stored refresh token: the session is over, the user signs
                // in again (103).
                if (SessionStore.getRefreshToken(client.context).isNotEmpty()) AppContext.logout(client.context)
                callback(error, null)
            }
            response is UserLoginResult -> {
                // A login result is stored as the new token before the go-ahead is signalled.
                AppContext.saveLoginResult(client.context, response)
                callback(null, true)
            }
            // A failed refresh still passes through, so the wrapped callback releases the gate.
            else -> callback(null, null)
        }
    }
    
}
