/*
 * Drives a change-password form: field edits and keyboard "next" actions arrive as ViewState
 * intents and update a held ProfileState. Each change is passed to produce wrapped in
 * ProfileViewModel. Submitting trims and checks the fields in a fixed order, reporting the first
 * failure as an InputError. A valid form sets isPosting and runs an AccountTask on a one-off
 * thread, whose callback shows an error or emits Back.
 */
package app.profile2

import android.content.Context
import app.api.ProfileApi
import app.api.AccountTask
import app.api.model.ProfileResponse
import app.network.ApiError
import app.tags.contract.ViewState
import ng.catchup.android.R
import serial.presenter.SerialPresenter
import java.util.concurrent.Executors

internal class ChangePasswordViewModel(private val context: Context) :
    SerialPresenter<ViewState, ProfileViewModel>() {
    private val passwordService = ProfileApi(context)
    /**
     * Every change goes through updateState, so this copy and the published state stay in step.
     */
    private var state = ProfileState()

    /**
     * Closing also calls submit, so here Back is emitted only after a successful post.
     */
    override fun onIntent(event: ViewState) = when (event) {
        is ViewState.InputChanged -> event.let { (id, value) ->
            when (id) {
                R.string.key_old -> {
                    // value!! throws if the event carries a null value.
                    updateState(state.copy(passwordOld = value!!))
                }
                R.string.key_new -> {
                    updateState(state.copy(passwordNew = value!!))
                }
                R.string.key_confirm -> {
                    updateState(state.copy(passwordConfirm = value!!))
                }
                else -> {

                }
            }
        }
        is ViewState.InputNext -> event.let { (id) ->
            when (id) {
                // Next on each field moves focus to the following one; on the last field it
                // submits.
                R.string.key_old -> {
                    emitEffect(UiEvent.InputNext(R.string.key_new))
                }
                R.string.key_new -> {
                    emitEffect(UiEvent.InputNext(R.string.key_confirm))
                }
                R.string.key_confirm -> {
                    submit()
                }
                else -> {

                }
            }
        }
        is ViewState.Closed -> submit()
        else -> Unit
    }

    private fun updateState(state: ProfileState) {
        this.state = state
        produce(ProfileViewModel(state = state))
    }

    override fun destroy() {
        super.destroy()
        passwordService.cancel()
    }

    private fun submit() {
        val current = state
        // Drops repeat submits while a request is in flight.
        if (current.isPosting) return

        val old = current.passwordOld.trim()
        val new = current.passwordNew.trim()
        val confirm = current.passwordConfirm.trim()

        if (old.isEmpty()) {
            emitEffect(UiEvent.InputError(R.string.key_old, context.getString(R.string.password_validation_old_zero)))
            return
        } else if (new.isEmpty()) {
            emitEffect(UiEvent.InputError(R.string.key_new, context.getString(R.string.password_validation_new_zero)))
            return
        } else if (new == old) {
            emitEffect(UiEvent.InputError(R.string.key_new, context.getString(R.string.password_validation_new_same)))
            return
        } else if (confirm.isEmpty()) {
            emitEffect(UiEvent.InputError(R.string.key_confirm, context.getString(R.string.password_validation_confirm_zero)))
            return
        } else if (new != confirm) {
            emitEffect(UiEvent.InputError(R.string.key_confirm, context.getString(R.string.password_validation_confirm_mismatch)))
            return
        }

        // Set before the task starts, so the guard above drops any submit that arrives meanwhile.
        updateState(state.copy(isPosting = true))

        // confirm is sent as the new password, which equals new once the checks pass; shutdown
        // right after execute lets the queued task finish, then ends the thread.
        Executors.newSingleThreadExecutor().apply { execute(
                AccountTask(
                        old,
                        confirm,
                        passwordService
                ) { error: ApiError?, profile: ProfileResponse? ->
                    when {
                        // A non-null error means failure here; its message is shown as the
                        // message, falling back to a generic text.
                        error != null -> {
                            // Reads the field when the callback runs, so edits made during the
                            // request are kept.
                            updateState(state.copy(isPosting = false))
                            emitEffect(UiEvent.Error(error.message ?: context.getString(R.string.looks_like_something_is_not_working)))
                        }
                        profile != null -> {
                            emitEffect(UiEvent.Back)
                        }
                    }
                }
        ); shutdown() }
    }

    private fun emitEffect(effect: UiEvent) = produce(ProfileViewModel(effect = effect))
}
