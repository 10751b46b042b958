package ng.catchup.android

import backend.StandInServer
import javax.net.ssl.HttpsURLConnection

/** Starts the stand-in backend once and points the app's base URL and TLS trust (HttpsURLConnection's and
 * the JVM's default, which Picasso's OkHttp reads) at it. */
object Backend {
    /**
     * Lazy, so the server starts on first use, and every test in this JVM shares it, its store and
     * the TLS trust set here.
     */
    val server: StandInServer by lazy {
        val s = StandInServer.start()
        HttpsURLConnection.setDefaultSSLSocketFactory(StandInServer.socketFactory())
        StandInServer.trustByDefault()
        System.setProperty("api.base.url", s.baseUrl())
        s
    }
}
