/*
 * Drives the profile edit screen by turning view intents into ProfileState changes and one-off
 * UiEvent effects, each sent to the view as a ProfileViewModel through produce. The state sits
 * behind an observable delegate, so every updateState call pushes the whole new state to the view.
 * Username edits are debounced: a one-second Timer runs UsernameCheckTask, which calls
 * checkUsername. saveProfile validates the fields locally, runs a username lookup first when the
 * name is not yet validated, then posts a ProfileRequest and spreads the saved profile globally,
 * into preferences and onto the event bus. Image picks go through ImageLoader chained into
 * ProfileImageUploader and ProfileImageCallback, which write back through this presenter's public
 * state, updateState and sendEffect.
 */
package app.profile2

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import android.webkit.URLUtil
import app.api.ProfileApi
import app.common.EventMessage
import app.eventbus.EventBus
import app.image.ImageLoader
import app.image.ImageType
import app.profile.ProfileRequest
import shared.Globals
import app.tags.contract.ViewState
import app.user.follow.ProfileItemState
import com.google.gson.Gson
import java.net.MalformedURLException
import java.util.Timer
import java.util.concurrent.Executors
import java.util.regex.Pattern
import kotlin.properties.Delegates
import ng.catchup.android.R
import serial.presenter.SerialPresenter

internal class ProfileEditPresenter(val context: Context) :
    SerialPresenter<ViewState, ProfileViewModel>() {
    /**
     * Also handed to AccountTask by ProfileImageUploader; cancel() here aborts an in-flight
     * username lookup before a newer one or a save.
     */
    val repository: ProfileApi = ProfileApi(context)
    /**
     * Starts validated with the global user's username, so an untouched form can save without a
     * lookup; every assignment, even of an equal value, emits a view model carrying only the
     * state.
     */
    var state: ProfileState by Delegates.observable(
        ProfileState(userNameValidated = true, userName = Globals.currentUser?.model?.username)
    ) { _, _, new ->
        produce(ProfileViewModel(state = new))
    }
    /**
     * Profile as last loaded from storage or the server; hasChanges compares edits against it, and
     * while it is null no edit counts as a change.
     */
    var session: ProfileItemState? = null

    /**
     * The pending debounced username lookup, replaced on each username edit and dropped by
     * cancelTimer.
     */
    var debounceTimer: Timer? = null

    /**
     * Effects go out in their own view model with only the effect set, so the view gets state and
     * one-off events as separate emissions.
     */
    fun sendEffect(effect: UiEvent) {
        produce(ProfileViewModel(effect = effect))
    }

    override fun destroy() {
        super.destroy()
        repository.cancel()
        cancelTimer()
    }

    override fun onIntent(viewState: ViewState) {

        val avatar = ImageType.avatar
        val background = ImageType.background

        when (viewState) {
            is ViewState.InputNext -> when (viewState.id) {
                R.string.key_full_name ->
                    focusField(R.string.key_username)
                R.string.key_username ->
                    focusField(R.string.key_bio)
                R.string.key_bio ->
                    focusField(R.string.key_location)
                R.string.key_location ->
                    focusField(R.string.key_url)
                R.string.key_url ->
                    saveProfile()
            }
            is ViewState.InputChanged -> {
                val changed = viewState.text
                when (viewState.id) {
                    R.string.key_full_name -> applyEdit(
                        state.copy(fullName = changed)
                    )
                    R.string.key_username -> {
                        when {
                            // check username after delay if changed
                            changed.isEmpty() || changed != state.userName -> {
                                // Stop any running lookup and pending timer so only the latest
                                // text gets checked.
                                repository.cancel()
                                cancelTimer()
                                val nextState = state.copy(userName = changed)
                                val dirty = hasChanges(nextState)
                                // The name stays unvalidated until a lookup succeeds, which makes
                                // saveProfile run a check before posting.
                                updateState(
                                    nextState.copy(
                                        isLookingForUserName = false,
                                        isDirty = dirty,
                                        userNameValidated = false
                                    )
                                )
                                // Empty names are not looked up; saveProfile reports the
                                // empty-name error instead.
                                if (changed.isNotEmpty()) {
                                    // The task runs on the Timer's own thread after 1000 ms; a
                                    // keystroke inside that second cancels it through cancelTimer.
                                    debounceTimer = Timer().apply {
                                        schedule(
                                            UsernameCheckTask(this@ProfileEditPresenter, changed),
                                            1000
                                        )
                                    }
                                }
                            }
                            else -> {
                                // do nothing
                            }
                        }
                    }
                    R.string.key_bio -> {
                        applyEdit(state.copy(bio = changed))
                    }
                    R.string.key_location -> {
                        applyEdit(state.copy(location = changed))
                    }
                    R.string.key_url -> {
                        applyEdit(state.copy(website = changed))
                    }
                }
            }
            is ViewState.Failed -> {
                // Shows any locally stored profile at once, then refreshes from the server on a
                // one-shot executor; shutdown still lets the queued load finish, and
                // ProfileLoadHandler applies the result only if it succeeds.
                ProfileItemState.find(context)?.apply {
                    applySession(this)
                }
                // fetch the profile in the background
                val loadHandler = ProfileLoadHandler(this)
                Executors.newSingleThreadExecutor().apply { execute { repository.loadOwnProfile(loadHandler) }; shutdown() }
            }
            is ViewState.Idle -> {
                when {
                    // A dirty form asks the view to confirm dismissal; a clean one simply goes
                    // back.
                    state.isDirty ->
                        sendEffect(UiEvent.Dismiss)
                    else ->
                        sendEffect(UiEvent.Back)
                }
            }
            is ViewState.Closed -> {
                saveProfile()
            }
            // upload image
            is ViewState.UploadImageState -> {
                // Marks an image save in progress for this type; the loader's (error, bitmap,
                // bytes) output feeds ProfileImageUploader through andThen.
                updateState(state.copy(isSavingImage = true, imageType = viewState.type))
                val fetchData = ImageLoader(context, viewState.type, viewState.item ?: return)
                val dataCallback = ProfileImageUploader(
                    this,
                    viewState.type
                )
                Executors.newSingleThreadExecutor().apply { execute(fetchData.andThen(dataCallback)); shutdown() }
            }
            // select image
            is ViewState.SelectPhotoState -> {
                // Tells the picker whether a URL is already set for this image type; any other
                // type counts as having none.
                val hasImage = when (viewState.type) {
                    avatar -> !state.avatarUrl.isNullOrBlank()
                    background -> !state.backgroundUrl.isNullOrBlank()
                    else -> false
                }
                sendEffect(UiEvent.SelectPhoto(viewState.type, hasImage))
            }
            // remove photo
            is ViewState.RemovePhotoState -> {
                when (viewState.type) {
                    // Clears the URL and preview bitmap and puts an empty string in the hash,
                    // which saveProfile sends as that image field; the form becomes dirty.
                    avatar ->
                        updateState(state.copy(isDirty = true, avatarUrl = null, avatarHash = "", avatar = null))
                    background ->
                        updateState(
                            state.copy(isDirty = true, backgroundUrl = null, backgroundHash = "", background = null)
                        )
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Replaces session and copies the loaded fields into state, clearing isPosting and isDirty;
     * the username counts as validated only when non-blank, so a null name forces a lookup before
     * saving. With no profile, only session changes.
     */
    fun applySession(loaded: ProfileItemState) {
        session = loaded
        val profile = loaded.profile
        profile?.let {
            updateState(
                state.copy(
                    isPosting = false,
                    isDirty = false,
                    avatarUrl = it.avatar,
                    backgroundUrl = it.background,
                    fullName = it.fullname,
                    userName = it.username,
                    bio = it.bio,
                    location = it.location,
                    website = it.url,
                    userNameValidated = !(it.username ?: "").isBlank()
                )
            )
        }
    }

    fun focusField(id: Int) {
        sendEffect(UiEvent.InputNext(id))
    }

    // check for username availability
    fun checkUsername(username: String, save: Boolean) {
        // The spinner flag is set before the call and cleared in the callback; save is true when
        // saveProfile asks, false from the debounce task.
        updateState(
            state.copy(isLookingForUserName = true)
        )
        // Both failure branches return from this callback before the save step, so a save only
        // follows a confirmed-available name.
        repository.checkUsername(username) { error, avail ->
            updateState(
                state.copy(isLookingForUserName = false)
            )
            when {
                // server error
                error != null -> {
                    // The server's message is shown when present, otherwise a generic one.
                    val errorMsg = error.message ?: context.getString(R.string.looks_like_something_is_not_working)
                    sendEffect(
                        UiEvent.InputError(
                            R.string.key_username,
                            errorMsg
                        )
                    )
                    return@checkUsername
                }
                //success
                avail != null && avail.available ->
                    updateState(
                        state.copy(
                            isLookingForUserName = false,
                            userNameValidated = true,
                            userName = username
                        )
                    )
                //failure: the name is taken (or the answer is missing)
                else -> {
                    // A present answer that is not available means the name is taken; a missing
                    // answer gets the generic message.
                    val errorMsg = context.getString(if (avail != null) R.string.username_already_taken else R.string.looks_like_something_is_not_working)
                    sendEffect(
                        UiEvent.InputError(
                            R.string.key_username,
                            errorMsg
                        )
                    )
                    return@checkUsername
                }
            }
            // save profile if username was valid
            if (save) {
                // Re-entering saveProfile now finds userNameValidated true and goes on to post.
                saveProfile()
            }
        }
    }

    fun showErrorRes(field: Int, errorRes: Int) = sendEffect(
        UiEvent.InputError(
            field,
            context.getString(errorRes)
        )
    )

    /**
     * The single write path for state, also used by the image and load callbacks; each call emits
     * to the view.
     */
    fun updateState(newState: ProfileState) {
        state = newState
    }

    fun cancelTimer() {
        debounceTimer?.cancel()
        debounceTimer = null
    }

    fun saveProfile() {
        // Blocks a second submit while a post is in flight.
        if (state.isPosting) return

        // Trimmed copies are used for validation and the request; state keeps the text as typed.
        val fullName = state.fullName?.trim()
        val userName = state.userName?.trim()
        val bio = state.bio?.trim()
        val location = state.location?.trim()
        val website = state.website?.trim()

        // Checks run in order and stop at the first failure with a field error: empty username,
        // then only letters, digits and underscore ("ann_1" passes, "ann 1" fails), then a
        // non-empty website must pass both URLUtil.isValidUrl and Patterns.WEB_URL.
        if (userName.isNullOrEmpty()) {
            showErrorRes(R.string.key_username, R.string.username_validation_zero)
            return
        } else if (TextUtils.isEmpty(userName) || !Pattern.compile("[a-zA-Z0-9_]+").matcher(userName).matches()) {
            showErrorRes(R.string.key_username,
                R.string.username_validation_invalid)
            return
        } else if (!website.isNullOrEmpty() && !(try {
                URLUtil.isValidUrl(website) && Patterns.WEB_URL.matcher(website).matches()
            } catch (e: MalformedURLException) {
                false
            })
        ) {
            showErrorRes(R.string.key_url, R.string.website_validation_invalid)
            return
        }
        // submit if previously validated
        if (!state.userNameValidated) {
            // check username and save
            checkUsername(userName, true)
        } else {
            // Sets isPosting before the request and drops pending lookups so none run during the
            // post.
            updateState(state.copy(isPosting = true))
            repository.cancel()
            cancelTimer()

            val newProfile = ProfileRequest().apply {
                this.fullname = fullName
                this.username = userName
                this.bio = bio
                this.location = location
                this.url = website

                // Images are sent as hashes from uploads or removals, not as URLs.
                this.avatar = state.avatarHash
                this.background = state.backgroundHash
            }
            repository.updateProfile(newProfile) { error, config ->
                when {
                    // On error isPosting is cleared so the user can retry, and a general error
                    // effect is shown.
                    error != null -> {
                        updateState(state.copy(isPosting = false))
                        val errorMsg = error.message ?: context.getString(R.string.looks_like_something_is_not_working)
                        sendEffect(
                            UiEvent.Error(
                                errorMsg
                            )
                        )
                    }
                    // check if config was saved successfully
                    config != null -> {
                        // On success the returned config becomes the global current user, its
                        // profile is stored as JSON under "user_profile" in package-named private
                        // preferences, and an EventMessage with code 9 carries it on the event bus
                        // before going back.
                        val saved = ProfileItemState(config).apply { load() }
                        Globals.currentUser = saved

                        // save new user profile in preferences
                        val profile = saved.profile
                        val json = profile?.let { Gson().toJson(it) }
                        json?.let {
                            // save user profile
                            context.getSharedPreferences(
                                context.applicationContext.packageName,
                                Context.MODE_PRIVATE
                            ).edit().apply {
                                putString("user_profile", it)
                                // apply() writes asynchronously, so the callback does not wait on
                                // disk.
                                apply()
                            }
                        }

                        // user profile updated successfully
                        EventBus.getDefault().post(EventMessage(9, saved))
                        sendEffect(UiEvent.Back)
                    }
                }
            }
        }

    }

    /**
     * Compares the five text fields with the loaded profile, untrimmed; e.g. session username
     * "ann" against state "anna" returns true. Image changes are not compared here, and with no
     * session or profile the result is false.
     */
    fun hasChanges(newState: ProfileState): Boolean {
        // check change
        session?.profile?.apply {
            val hasChanged =
                this.username != newState.userName ||
                this.fullname != newState.fullName ||
                this.bio != newState.bio ||
                this.location != newState.location ||
                this.url != newState.website
            //check if form is dirty
            if (hasChanged) {
                return true
            }
        }
        return false
    }

    /**
     * isDirty is recomputed from the text fields alone on each text edit.
     */
    fun applyEdit(newState: ProfileState) {
        updateState(
            newState.copy(
                isDirty = hasChanges(newState)
            )
        )
    }
}
