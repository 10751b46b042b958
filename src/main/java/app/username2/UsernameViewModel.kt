/*
 * Drives a username setup screen: typing debounces an availability check, submitting registers the
 * confirmed name, and a successful registration stores the profile and a completion flag before
 * emitting Completed. All output goes through produce as UsernameUpdate objects. The state field
 * is shared with request callbacks and with DebounceTask, which calls checkAvailability from the
 * Timer's background thread.
 */
package app.username2

import android.content.Context
import android.content.SharedPreferences
import app.api.ProfileApi
import app.auth.UserCheckResult
import com.google.gson.Gson
import app.user.follow.ProfileItemState
import app.input.InputEvent
import java.util.Timer
import app.network.ApiError
import ng.catchup.android.R
import serial.presenter.SerialPresenter
import app.profile.ProfileItem
import app.profile.ProfileRequest
import shared.Globals

class UsernameViewModel(context: Context) : SerialPresenter<InputEvent, UsernameUpdate>() {
    val appContext = context

    /**
     * Replaced only in updateState, so it always matches the last state passed to produce.
     */
    var state = UsernameState()
    var debounceTimer: Timer? = null
    internal val registerRequest: ProfileApi
    /**
     * Replaced on every availability check, so the newest request is the one cancelled on new
     * input, submit or destroy.
     */
    internal var checkRequest: ProfileApi? = null

    init {
        registerRequest = ProfileApi(appContext)
    }

    override fun onIntent(event: InputEvent) {
        when (event) {
            is InputEvent.InputChanged -> {
                val text = event.text
                checkRequest?.cancel()
                try {
                    debounceTimer?.cancel()
                    debounceTimer?.purge()
                } catch (ignore: Exception) {
                }
                debounceTimer = null
                updateState(state.copy(text = text, username = null, isChecking = false, checked = false))
                // Empty text gets no timer, so clearing the field only resets the state.
                if (text.isNotEmpty()) {
                    debounceTimer = Timer()
                    debounceTimer?.schedule(DebounceTask(this, text), 1000)
                }
            }

            is InputEvent.Focus -> {
                submit()
            }

            is InputEvent.Submit -> {
                // Submit marks setup complete without checking or registering.
                completeSetup()
            }

            is InputEvent.Cleared -> {
            }
        }
    }

    fun completeSetup() {
        // Uses a private preferences file named after the package; apply writes in the background,
        // and both requests are cancelled before Completed is emitted.
        val sharedPref: SharedPreferences = appContext.getSharedPreferences(appContext.applicationContext.packageName, Context.MODE_PRIVATE)
        val preferenceEditor: SharedPreferences.Editor = sharedPref.edit()
        preferenceEditor.putBoolean("flag_username", true)
        preferenceEditor.apply()
        registerRequest.cancel()
        checkRequest?.cancel()
        emitEffect(UsernameEffect.Completed.instance)
    }

    override fun destroy() {
        super.destroy()

        registerRequest.cancel()
        checkRequest?.cancel()
        debounceTimer?.cancel()
    }

    fun submit() {
        // An already checked username is registered directly; otherwise the typed text is checked first.
        var text = (state.username)?.trim() ?: ""
        // state.username is set only after an available result and cleared on each input change,
        // so a non-empty value is a confirmed name.
        if (text.isNotEmpty()) {
            register(text)
        } else {
            checkRequest?.cancel()
            try {
                debounceTimer?.cancel()
                debounceTimer?.purge()
            } catch (ignore: Exception) {
            }
            debounceTimer = null
            updateState(state.copy(isChecking = false))
            val originalText = (this.state.text)?.trim() ?: ""
            // Blank or whitespace-only input emits the username_validation_zero message instead of
            // calling the API.
            if (originalText.isEmpty()) {
                val message: String = appContext.getString(R.string.username_validation_zero)
                emitEffect(UsernameEffect.InputError(message))
                return
            }
            // Passing true makes an available result register at once.
            checkAvailability(originalText, true)
        }
    }

    fun checkAvailability(username: String, shouldRegister: Boolean) {
        updateState(state.copy(isChecking = true, checked = false))
        checkRequest = ProfileApi(appContext)
        // If both error and result are null, no branch runs and isChecking stays true.
        checkRequest?.checkUsername(username, { error: ApiError?, result: UserCheckResult? ->
            if (error != null) {
                updateState(state.copy(isChecking = false))
                val message: String = error.message
                        ?: appContext.getString(R.string.looks_like_something_is_not_working)
                emitEffect(UsernameEffect.InputError(message))
            } else if (result != null) {
                if (!result.available) {
                    updateState(state.copy(isChecking = false))
                    val message: String = appContext.getString(R.string.username_already_taken)
                    emitEffect(UsernameEffect.InputError(message))
                } else {
                    updateState(state.copy(username = username, isChecking = false, checked = true))
                    if (shouldRegister) {
                        register(username)
                    }
                }
            }
        })
    }

    fun updateState(newState: UsernameState) {
        state = newState
        // State updates carry a null effect and effect updates carry a null state, so consumers
        // must handle either field being null.
        produce(UsernameUpdate(state = newState))
    }

    fun emitEffect(effect: UsernameEffect) {
        produce(UsernameUpdate(effect = effect))
    }

    fun register(username: String) {
        // Stops a second registration while one is in flight; isSubmitting is cleared at the start
        // of the callback, before the error or success handling.
        if (state.isSubmitting) {
            return
        }
        updateState(state.copy(isSubmitting = true))
        registerRequest.updateProfile(ProfileRequest(username = username), { error: ApiError?, item: ProfileItem? ->
            updateState(state.copy(isSubmitting = false))
            if (error != null) {
                val message: String = error.message
                        ?: appContext.getString(R.string.looks_like_something_is_not_working)
                emitEffect(UsernameEffect.Failure(message))
            } else if (item != null) {
                val userProfile = ProfileItemState(item)
                Globals.currentUser = userProfile
                var profileData: String? = null
                // The profile data is stored as Gson JSON under user_profile only when present;
                // completeSetup then sets flag_username and emits Completed.
                if (userProfile.data != null) {
                    profileData = Gson().toJson(userProfile.data)
                }
                profileData?.let {
                    val sharedPref: SharedPreferences = appContext.getSharedPreferences(appContext.applicationContext.packageName, Context.MODE_PRIVATE)
                    val edit: SharedPreferences.Editor = sharedPref.edit()
                    edit.putString("user_profile", it)
                    edit.apply()
                }
                completeSetup()
            }
        })
    }
}
