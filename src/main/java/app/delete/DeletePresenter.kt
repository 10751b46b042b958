/*
 * Drives the account-deletion screen: onIntent turns ContentState events into state changes and
 * one-off DeleteResult effects, and each one goes out through produce as a DeleteViewModel.
 */
package app.delete

import android.content.Context
import app.api.ProfileApi
import app.ui.state.ContentState
import ng.catchup.android.R
import serial.presenter.SerialPresenter

class DeletePresenter(val context: Context) :
  SerialPresenter<ContentState, DeleteViewModel>() {

  var state = DeleteState()
    /**
     * The setter is renamed on the JVM because its default name would clash with the
     * setState(DeleteState) method below.
     */
    @JvmName("replaceState") set
  internal var repository = ProfileApi(context)

  override fun onIntent(event: ContentState) {
    if (event is ContentState.Ready) {
      currentProfile(context)?.also { setState(state.copy(profile = it)) }
    } else if (event is ContentState.Error) {
      postEffect(DeleteResult.Cancelled)
    } else if (event is ContentState.Hidden) {
      postEffect(DeleteResult.Dismissed)
    } else if (event is ContentState.Pending && !state.isDeleting) {
      setState(state.copy(isDeleting = true))
      repository.deleteAccount { response, result ->
        setState(state.copy(isDeleting = false))
        // A non-null response takes precedence over result, and a null message in it falls back to
        // the generic string.
        if (response != null) {
          postEffect(
            DeleteResult.Error(
              response.message ?: context.getString(R.string.looks_like_something_is_not_working)
            )
          )
        } else if (result != null) {
          postEffect(DeleteResult.Completed)
        } else {
          // (null, null) is how the client reports a failed call (no answer, or a refused one).
          postEffect(DeleteResult.Error(context.getString(R.string.looks_like_something_is_not_working)))
        }
      }
    }
  }

  fun setState(newState: DeleteState) {
    state = newState
    produce(DeleteViewModel(state = newState))
  }

  override fun destroy() {
    super.destroy()
    repository.cancel()
  }
  /**
   * The model carries only the effect and leaves state null.
   */
  fun postEffect(effect: DeleteResult) {
    produce(DeleteViewModel(effect = effect))
  }
}
