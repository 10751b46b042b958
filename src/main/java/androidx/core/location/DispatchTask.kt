/*
 * Runs one deferred action picked by an integer kind, casting the stored target and argument to
 * whatever that kind expects. Kinds 3 to 6 act on a callback, an API client, a login handler or a
 * profile page, while kind 7 routes a UI event to a selection presenter. Any other kind does
 * nothing, so the meaning of target and argument depends entirely on the kind given at
 * construction.
 */
package androidx.core.location

import android.Manifest
import android.content.Context
import android.support.v4.media.ScreenTransition
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.network.ApiClient
import app.api.NotificationOptionResultType
import app.tags.contract.Action
import app.feed2.FeedEffect
import app.feed2.FeedEvent
import app.image.ImageType
import login2.LoginHandler
import app.network.ApiError
import ng.catchup.android.R
import ng.catchup.android.components.input.intent.InputAction
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.components.selection.model.SelectionEffect
import ng.catchup.android.components.selection.model.SelectionViewModel
import onboarding.selection.SelectionPresenter
import profile.EditProfilePage
import app.search.FeedAction

class DispatchTask(
    @JvmField val target: Any?,
    @JvmField val argument: Any,
    @JvmField val kind: Int,
) : Runnable {
  override fun run() {
    when (kind) {
      3 -> {
        val callback = target as (ApiError, Any?) -> Unit
        val arg = argument as ApiError
        // The second callback argument is always null here, so receivers get only the error.
        val isFollowing = null
        callback(arg, isFollowing)
      }
      4 -> {
        val controller = target as ApiClient
        val callback = argument as (Any?, Any?) -> Unit
        val url = "/notification/settings"
        val query = null
        val t = NotificationOptionResultType().type
        controller.getWithQuery(url, query, t, callback)
      }
      5 -> {
        val handler = target as LoginHandler
        val error = argument as String
        // The safe call drops the message when no callback is registered.
        handler.callback?.onFailure(error)
      }
      6 -> {
        val page = target as EditProfilePage
        val mode = argument as ImageType
        // The Retry action and the picker mode are both set before the permission check, so the
        // mode is recorded on the prompt path as well as the gallery path.
        page.stateSubject.produce(Action.Retry)
        page.pickerMode = mode
        // A result other than 0 (PERMISSION_GRANTED) means read access is missing, so the system
        // prompt is shown with request code 1000 instead of opening the gallery.
        if (ContextCompat.checkSelfPermission(page.activity, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
          ActivityCompat.requestPermissions(
              page.activity, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1000
          )
        } else {
          page.openGallery()
        }
      }
      7 -> {
        // For this kind the target is the event and the argument is the presenter, unlike the
        // other kinds, where the target is the receiver.
        val event = target
        val presenter = argument as SelectionPresenter
        if (event is SelectionViewModel) {
          if (event.effect is SelectionEffect.Submitted) {
            // A submit during onboarding persists the completion flag and advances the flow, while
            // outside onboarding it only closes the activity.
            if (presenter.onboard) {
              // The preferences file is named after the application package and opened in private
              // mode (0); apply writes asynchronously, so navigation does not wait for the disk.
              val pref = presenter.context.getSharedPreferences(
                  presenter.context.applicationContext.packageName, 0
              )
              val editor = pref.edit()
              editor.putBoolean("flag_onboarded", true)
              editor.apply()

              presenter.navigateNext()
            } else {
              ScreenTransition.finishWithTransition(presenter.activity, "activity", R.anim.fade_in, R.anim.slide_out)
            }
          }
        } else if (event is FeedEvent) {
          val effect = event.effect
          if (effect is FeedEffect.Progress) {
            // The progress indicator shows only while the search view is visible, e.g. an effect
            // with progress true and the list view in front yields false.
            presenter.inputSearch.setProgress(
                presenter.feedSearchView.isVisible && effect.progress
            )
          } else if (effect is FeedEffect.Retry) {
            presenter.inputSearch.resign()
          } else if (effect is FeedEffect.Subscriptions) {
            presenter.events.produce(FeedAction.SelectionList(effect.subscriptions))
          }
        } else if (event is FeedAction) {
          if (event is FeedAction.TapOnCardSource) {
            // Source and topic taps open pages only when actionMode equals 3; any other mode
            // ignores them, as does a null source or tag.
            if (presenter.actionMode == 3) {
              event.source?.openSourcePage(presenter.context)
            }
          } else if (event is FeedAction.TapOnCardTag) {
            if (presenter.actionMode == 3) {
              event.tag?.openTopicPage(presenter.context)
            }
          }
        } else if (event is InputAction) {
          if (event is InputAction.Focus) {
            // Losing focus hides the cancel button but leaves the search view shown; only gaining
            // focus switches from the list to search.
            presenter.buttonCancel.isVisible = event.hasFocus
            presenter.updateSearchMargin()
            if (event.hasFocus) {
              presenter.feedListView.visibility = View.GONE
              presenter.feedSearchView.visibility = View.VISIBLE
            }
          } else if (event is InputAction.Changed) {
            presenter.events.produce(FeedAction.SearchChanged(event.text))
          } else if (event is InputAction.Next) {
            presenter.feedListView.visibility = View.GONE
            presenter.feedSearchView.visibility = View.VISIBLE
            // Hides the soft keyboard with the input's own window token, then submits the trimmed
            // query, so "  news " is sent as "news".
            presenter.inputSearch.run {
              val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
              imm.hideSoftInputFromWindow(windowToken, 0)
            }
            presenter.events.produce(FeedAction.SearchNext(presenter.inputSearch.text().trim()))
          } else if (event is InputAction.Cleared) {
            presenter.events.produce(FeedAction.Submit)
          }
        } else if (event is NavAction) {
          if (event is NavAction.LeftClick) {
            // While searching, the left button leaves search mode by hiding the keyboard, clearing
            // the text, restoring the list and re-emitting Submit; otherwise it closes the
            // activity.
            if (presenter.feedSearchView.isVisible) {
              presenter.layoutMain.run {
                val imm =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
              }
              presenter.inputSearch.setText("")
              presenter.inputSearch.resign()
              presenter.feedListView.visibility = View.VISIBLE
              presenter.feedSearchView.visibility = View.GONE
              presenter.buttonCancel.visibility = View.GONE
              presenter.updateSearchMargin()
              presenter.events.produce(FeedAction.Submit)
            } else {
              ScreenTransition.finishWithTransition(presenter.activity, "activity", R.anim.fade_in, R.anim.slide_out)
            }
          } else if (event is NavAction.RightClick) {
            if (presenter.onboard) {
              val pref = presenter.context.getSharedPreferences(
                  presenter.context.applicationContext.packageName, 0
              )
              val editor = pref.edit()
              editor.putBoolean("flag_onboarded", true)
              editor.apply()

              presenter.navigateNext()
            }
          }
        }
        return Unit
      }
      else -> {
      }
    }
    return Unit
  }
}
