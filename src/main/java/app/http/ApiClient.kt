/*
 * Sends HTTPS requests and hands back a UTF-8 reader over the response body, using the connection
 * field, header setup and error-stream handling inherited from ApiConnectionBase. Each method
 * opens a new HttpsURLConnection into that shared field, applies the common headers, writes a body
 * if there is one, then reads through openReader, which reads from whatever connection is current.
 * Because every call overwrites the one field, an instance serves one request at a time. JSON
 * posts serialize a parameter map with Gson, and multipart posts send text fields followed by a
 * single file part.
 */
package app.http

import android.content.Context
import app.network.PhotoFile
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.DataOutputStream
import java.io.IOException
import java.net.URL
import java.nio.charset.StandardCharsets
import javax.net.ssl.HttpsURLConnection

class ApiClient (context: Context) : ApiConnectionBase (context) {
    /**
     * Null when no connection has been opened yet or when the current one is not HTTPS.
     */
    val httpsConnection: HttpsURLConnection?
        get() = connection as? HttpsURLConnection

    @Throws (IOException::class)
    fun openGet (url: URL, headers: Map<String, String>?): BufferedReader {
        // No method is set, so the connection keeps its default of GET.
        connection      = url.openConnection () as HttpsURLConnection
        applyHeaders (headers)
        return openReader
    }

    @Throws (IOException::class)
    fun postJson (url:         URL,
                  parameters:  Map<String, Any?>?,
                  headers:     Map<String, String>?): BufferedReader {
        connection      = url.openConnection () as HttpsURLConnection
        httpsConnection?.requestMethod   = "POST"
        connection?.doInput     = true
        connection?.doOutput    = true

        applyHeaders (headers)
        // This is set after applyHeaders, so it replaces any Content-Type the caller passed.
        connection?.setRequestProperty ("Content-Type", "application/json")

        val converter   = Gson ()
        // A null map sends an empty body; otherwise mapOf("a" to 1), for example, becomes {"a":1}.
        val json        = if (parameters != null) converter.toJson (parameters) else ""
        val bytes       = json.toByteArray (StandardCharsets.UTF_8)
        // use closes the output stream, which finishes the request body before openReader asks for
        // the response.
        connection?.outputStream?.use { it.write(bytes, 0, bytes.count ()) }
        return openReader
    }

    @Throws (IOException::class)
    fun postMultipart (url:         URL,
                       file:        PhotoFile,
                       parameters:  Map<String, Any?>?,
                       headers:     Map<String, String>?): BufferedReader {
        this.connection         = url.openConnection () as HttpsURLConnection
        httpsConnection?.requestMethod   = "POST"

        // The boundary is the current time in milliseconds with five asterisks on each side, so it
        // changes from call to call.
        val boundary    = "*****${System.currentTimeMillis ()}*****"
        applyHeaders (headers)
        this.connection?.doInput     = true
        this.connection?.doOutput    = true
        // These lines come after applyHeaders, which sets 60 s, so uploads get 120 s instead;
        // swapping the order would shorten them.
        this.connection?.readTimeout     = 120 * 1000
        this.connection?.connectTimeout  = 120 * 1000
        this.connection?.setRequestProperty ("Connection", "Keep-Alive")
        this.connection?.setRequestProperty ("Content-Type", "multipart/form-data; boundary=$boundary");
        DataOutputStream (this.connection?.outputStream).use { request ->
            if (parameters != null) {
                val keys        = parameters.keys

                for (key in keys) {
                    var value       = parameters[key]
                    // Values that are not strings are sent as their text.
                    value           = value?.toString ()

                    // Each text field is one part: a boundary line, a disposition header naming
                    // the key, a blank line, the value, then CRLF.
                    request.writeBytes ("--$boundary\r\n")
                    request.writeBytes ("Content-Disposition: form-data; name=\"$key\"")
                    request.writeBytes ("\r\n")
                    request.writeBytes ("\r\n")
                    // The text goes as UTF-8, so non-ASCII characters arrive whole.
                    request.write (value?.toByteArray ())
                    request.writeBytes ("\r\n")
                }
            }

            // Add file to request
            request.writeBytes ("--$boundary\r\n")
            request.writeBytes ("Content-Disposition: form-data; name=\"${file.formField}\"; filename=\"${file.fileName}\"")
            request.writeBytes ("\r\n")
            request.writeBytes ("Content-Type: ${file.mimeType}")
            request.writeBytes ("\r\n")
            request.writeBytes ("Content-Transfer-Encoding: binary")
            request.writeBytes ("\r\n")
            request.writeBytes ("\r\n")
            // The file bytes are written raw, as the Content-Transfer-Encoding header above
            // declares.
            request.write       (file.fileBytes, 0, file.fileBytes.count ())
            request.writeBytes ("\r\n")

            // The trailing "--" marks the final boundary, and closing the stream at the end of use
            // completes the body.
            request.writeBytes  ("--$boundary--\r\n")
        }
        return openReader
    }
}
