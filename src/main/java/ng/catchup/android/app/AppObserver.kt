/*
 * Watches a lifecycle and, after a pause, rechecks the notification permission state on the next
 * resume once AppContext is ready.
 */
package ng.catchup.android.app

import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.common.NotificationHelper

import app.prompt.AppContext

class AppObserver(var context: Context) : DefaultLifecycleObserver  {
  var pausedInBackground = false

  override fun onStart(owner: LifecycleOwner) {
    super.onStart(owner)
  }

  override fun onStop(owner: LifecycleOwner) {
    super.onStop(owner)
  }

  override fun onCreate(owner: LifecycleOwner) {
    super.onCreate(owner)
  }

  override fun onDestroy(owner: LifecycleOwner) {
    super.onDestroy(owner)
  }

  override fun onPause(owner: LifecycleOwner) {
    super.onPause(owner)
    pausedInBackground = true
  }

  override fun onResume(owner: LifecycleOwner) {
    super.onResume(owner)
    // The flag is cleared only when the check actually runs, so a resume before AppContext is
    // ready leaves it set and retries the check on a later resume.
    if(pausedInBackground) {
      if(AppContext.isReady) {
        pausedInBackground = false
        NotificationHelper.checkPermissionState(context)
      }
    }
  }
}
