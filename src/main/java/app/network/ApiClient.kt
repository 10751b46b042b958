package app.network

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.api.model.ApiResponse
import app.common.SerialGate
import com.google.gson.GsonBuilder
import java.net.URL

open class ApiClient(@JvmField val context: Context) {
    
    companion object {
        /**
         * One gate is shared by every client, so session refreshes from all instances run one at a
         * time.
         */
        val refreshGate by lazy { SerialGate() }
    }
    
    var connection: app.http.ApiClient = app.http.ApiClient(context)
    var apiVersion = "/v1"
    
    var forceSync = false
    /**
     * Set by cancel and cleared at the start of each request; the request paths shown never read
     * it.
     */
    @JvmField
    var cancelled = false

    /**
     * Marks this client as cancelled and disconnects
     * any in-flight HTTP connection.
     */
    fun cancel() {
        cancelled = true
        try {
            // The connection may already be closed; any exception from disconnecting is ignored.
            connection.httpsConnection?.disconnect()
            connection.connection = null
        } catch (_: Exception) {}
    }

    /**
     * Builds an encoded query string from the entries whose value is not null
     */
    fun buildQuery(map: Map<String, String?>): String? {
        // Null values are skipped rather than sent as empty parameters; an empty or all-null map
        // yields an empty or null query.
        val builder = Uri.Builder()
        for ((key, value) in map) {
            if (value != null) {
                builder.appendQueryParameter(key, value)
            }
        }
        return builder.build().encodedQuery
    }
    
    
    /**
     * Whether the stored access token has expired
     */
    fun isSessionExpired(): Boolean {
        val prefs = context.getSharedPreferences(context.applicationContext.packageName, Context.MODE_PRIVATE)
        // A missing expiry reads as 0, so a never-stored token always counts as expired.
        return System.currentTimeMillis() > prefs.getLong("access_expiry", 0L)
    }
    
    /**
     * Runs the callback at once while the session is valid, otherwise
     * takes the shared gate and runs the session refresh on its executor
     */
    fun acquireSession(callback: (ApiError?, Boolean?) -> Unit) {

        if (isSessionExpired()) {
            val gate = refreshGate
            // The permit taken below must be released by the refresh path, or the next refresh
            // blocks forever.
            val refresh = androidx.browser.trusted.PresenterTaskDispatcher(this, callback, 3)
            // Blocks the calling thread until no other refresh holds the gate.
            gate.lock.acquire()
            gate.executor.value.execute(refresh)
        } else {
            // A valid session is signalled as (null, true), which the request paths treat as
            // go-ahead.
            callback(null, true)
        }
    }
    
    /**
     * Posts the runnable to the main thread when onMain is set, otherwise runs it directly
     */
    fun dispatch(onMain: Boolean, runnable: Runnable) {
        // A fresh handler is made per call; posting does not wait, while the direct path runs
        // before returning.
        if (onMain) Handler(Looper.getMainLooper()).post(runnable)
        else { runnable.run() }
    }
    
    fun disconnect() {
        try {
            connection.httpsConnection?.disconnect()
            connection.connection = null
        } catch (_: Exception) {}
    }

    /**
     * Execute POST request with GSON parsing
     */
    fun <T> postJson(
        path: String,
        params: Map<String, Any>?,
        dataType: java.lang.reflect.Type?,
        callback: (ApiError?, T?) -> Unit
    ) {
        // A non-null error is passed straight to the callback with no data; a non-null flag starts
        // the real request.
        acquireSession() { error, ready ->
            if (error != null) {
                dispatch(!forceSync) {
                    callback(error, null)
                }
            } else if (ready != null) request(path, params, null, dataType, callback)
        }
    }
    
    /**
     * Execute GET request with GSON parsing
     */
    fun <T> getWithQuery(
        path: String,
        query: String?,
        dataType: java.lang.reflect.Type?,
        callback: (ApiError?, T?) -> Unit
    ) {

        acquireSession() { error, ready ->
    
            if(error != null)
            {
                dispatch(!forceSync){
                    callback(error, null)
                }
                return@acquireSession
    
            }
                
            if(ready != null)
            {
                cancelled = false
                // A "?" is added only when the query lacks one, e.g. "a=1" becomes "?a=1" while
                // "?a=1" is kept as is.
                val suffix = if (query != null) (if (query.startsWith("?")) "" else "?") + query else ""
                try {
                    val url = URL(connection.baseUrl + apiVersion + path + suffix)
                    val resultJson = connection.openGet(url, null)
                    val parsed = GsonBuilder().create().fromJson<ApiResponse<T?>>(resultJson, dataType)
                    deliver(parsed, !forceSync, callback)
                } catch (e: Exception) {
                    // Any failure, including a malformed URL or a parse error, reaches the
                    // callback as (null, null) instead of propagating.
                    e.printStackTrace()
                    dispatch(!forceSync) {
                        callback(null, null)
                    }
                } finally {
                    // The connection is released on success and failure alike.
                    disconnect()
                }
                
            }

        }

        
    }
    
    /**
     * Base request executor
     */
    fun <T> request(
        path: String,
        params: Map<String, Any>?,
        query: Map<String, String>?,
        dataType: java.lang.reflect.Type?,
        callback: (ApiError?, T?) -> Unit
    ) {
        cancelled = false
        // The token request and forced-sync mode deliver on the calling thread; everything else is
        // posted to the main thread.
        val onMain = !(path == "/user/token" || forceSync) // the token request stays on the calling thread
        
        try {
            val url = URL(connection.baseUrl + apiVersion + path)
            val resultJson = connection.postJson(url, params, query)
            val parsed = GsonBuilder().create().fromJson<ApiResponse<T?>>(resultJson, dataType)
            deliver(parsed, onMain, callback)
        } catch (e: Exception) {
            e.printStackTrace()
            dispatch(onMain) {
                callback(null, null)
            }
        } finally {
            disconnect()
        }
    }

    /**
     * Delivers the parsed response to the callback.
     */
    fun <T> deliver(
        parsed: ApiResponse<T?>?,
        onMain: Boolean,
        callback: (ApiError?, T?) -> Unit
    ) {
        parsed?.getUpdate()?.let { update ->
            // A response that asks for an update opens the update screen with its status and message.
            context.startActivity(android.content.Intent(context, ng.catchup.android.activities.ActivityBase::class.java)
                .putExtra("proxy", ng.catchup.android.activities.ActivityBase.UPDATE).putExtra("status", update.getStatus() ?: 0)
                .putExtra("message", update.getMessage()).addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        dispatch(onMain) {
            // A null parsed response delivers null data rather than failing; a response with
            // status false reaches the callback as the error, its code and message.
            if (parsed != null && !parsed.getStatus()) callback(ApiError(parsed.getCode(), parsed.getMessage()), null)
            else callback(null, parsed?.getResult())
        }
    }
}
