/*
 * Uploads one photo as a multipart POST, acting as the session callback that acquireSession
 * invokes. An incoming error is forwarded with no data; a ready flag sends the file, parses the
 * reply with the given type and hands it to the client's deliver.
 */
package app.network

import app.api.model.ApiResponse
import com.google.gson.GsonBuilder
import java.net.URL

class PhotoUpload<T>(
    private val client: ApiClient,
    private val file: PhotoFile,
    private val params: Map<String, Any>?,
    private val dataType: java.lang.reflect.Type?,
    private val callback: (ApiError?, T?) -> Unit
) : (ApiError?, Boolean?) -> Unit {

    private val path = "/profile/photo/upload"
    private val query: Map<String, String>? = null

    override fun invoke(error: ApiError?, ready: Boolean?) {
        if (error != null) {
            // An error passed in is forwarded with no data and no upload is made.
            client.dispatch(!client.forceSync) {
                callback(error, null)
            }
            return
        }

        if (ready != null) {
            client.cancelled = false
            // The path is fixed, so this is true unless forceSync is set.
            val onMain = !(path == "/user/token" || client.forceSync)

            try {
                val url = URL(client.connection.baseUrl + client.apiVersion + path)
                val resultJson = client.connection.postMultipart(url, file, params, query)
                val parsed = GsonBuilder().create()
                    .fromJson<ApiResponse<T?>>(resultJson, dataType)
                client.deliver(parsed, onMain, callback)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, parsing included, reaches the callback as null error and null data.
                client.dispatch(onMain) { callback(null, null) }
            } finally {
                client.disconnect()
            }
        }
    }
}
