/*
 * Stand-in for Firebase Analytics KTX (com.google.firebase:firebase-analytics-ktx).
 * This is a plain stand-in: the real SDK is not served by the package registry here and needs
 * Google's Firebase service. Events go to FirebaseAnalytics, which keeps them in memory only;
 * nothing is sent anywhere.
 */
package com.google.firebase.analytics.ktx

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

/** The process-wide FirebaseAnalytics instance. */
val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(null)

/**
 * Logs event [name] with the parameters set in [block].
 *
 * Unlike the real SDK, the receiver may be null (the app calls this on a nullable
 * FirebaseAnalytics field); then nothing is logged and [block] is not run.
 */
inline fun FirebaseAnalytics?.logEvent(name: String, block: ParametersBuilder.() -> Unit) {
    if (this == null) return
    val builder = ParametersBuilder()
    builder.block()
    logEvent(name, builder.bundle)
}

/** Collects event parameters into [bundle]. */
class ParametersBuilder {

    val bundle = Bundle()

    fun param(key: String, value: String) {
        bundle.putString(key, value)
    }

    fun param(key: String, value: Long) {
        bundle.putLong(key, value)
    }

    fun param(key: String, value: Double) {
        bundle.putDouble(key, value)
    }
}
