package app.analytics

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

/**
 * The app's analytics instance, the same one App hands to DeepLinkRouter.
 */
object Analytics {
    /**
     * There is no backing field, so every read goes through Firebase.analytics again.
     */
    val firebaseAnalytics: FirebaseAnalytics
        get() = Firebase.analytics
}
