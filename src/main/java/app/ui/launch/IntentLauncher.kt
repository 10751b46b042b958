@file:JvmName("IntentLauncher")

package app.ui.launch

import ads.Ads
import android.app.Activity
import android.content.Intent

/**
 * Extension functions for launching intents with interstitial ads
 */

/**
 * Shows an interstitial ad then starts the activity with the given intent
 */
fun Activity.showAdThenStart(intent: Intent) {
    // The activity starts only when the interstitial callback fires.
    Ads.inters.showInterstitial(this) { startActivity(intent) }
}
