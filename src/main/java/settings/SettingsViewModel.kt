/*
 * Builds the settings rows once from string resources and shared preferences, then turns row
 * clicks into effects. The constructor fills state. onIntent takes SelectionAction events and
 * matches the clicked row by its string resource id. It then toggles the image_feed preference,
 * clears the cache directory on a worker thread, or publishes a SettingsEffect through
 * produceEffect. A Clear intent republishes the current rows as a state event. Every preference
 * access uses the private file named after the application's package.
 */
package settings

import android.content.Context
import app.links.DeepLinkRouter
import app.common.EventMessage
import items.ValueItem
import state.AppState
import model.Identified
import serial.presenter.SerialPresenter
import useraction.SelectionAction as UiEvent
import java.util.concurrent.Executors
import ng.catchup.android.R

/**
 * The context is kept for strings, preferences and the cache directory for the object's whole
 * life.
 */
class SettingsViewModel(
    val context: Context,
    ) : SerialPresenter<UiEvent, SettingsEvent>() {

    /**
     * Set in init without being published; observers get it as an event only after a Clear intent,
     * unless they read this property directly.
     */
    var state: SettingsState

    /**
     * All rows are built eagerly here, reading strings and preferences on the constructing thread.
     */
    init {
        // Row order is display order. The fourth argument is the row's kind as SwitchViewHolder
        // draws it: 3 with a switch, 4 with an arrow, 5 and 2 (a group title) with neither. Rows
        // are matched to clicks by string resource id, so each id must stay unique.
        val list =
            arrayListOf(
                // Notifications
                Identified(
                    R.string.notifications,
                    context.getString(R.string.notifications),
                    null,
                    4
                ),

                // Images for Feed
                Identified(
                    R.string.feed_images,
                    context.getString(R.string.feed_images),
                    context.getString(R.string.feed_images_message),
                    3,
                    context.getSharedPreferences(
                        context.applicationContext
                            .packageName, Context.MODE_PRIVATE
                    )
                        .getBoolean("image_feed", true)
                ),

                // Clear Cache
                Identified(
                    R.string.clear_cache,
                    context.getString(R.string.clear_cache),
                    null,
                    5
                ),
                Identified(
                    R.string.contact_us,
                    context.getString(R.string.contact_us),
                    null,
                    2
                ),
                Identified(
                    R.string.support,
                    context.getString(R.string.support),
                    context.getString(R.string.app_email),
                    4
                ),
                Identified(
                    R.string.suggestions_and_feedback,
                    context.getString(
                        R.string
                            .suggestions_and_feedback
                    ),
                    context.getString(R.string.app_feedback_email),
                    4
                ),
                Identified(
                    R.string.rate_app,
                    context.getString(R.string.rate_app),
                    context.getString(R.string.account_rate),
                    4
                ),
                Identified(
                    R.string.about,
                    context.getString(R.string.about),
                    null,
                    2
                ),
                Identified(
                    R.string.website,
                    context.getString(R.string.website),
                    DeepLinkRouter.normalizeUrl(context.getString(R.string.app_url)),
                    4
                ),
                Identified(
                    R.string.terms_of_service,
                    context.getString(
                        R.string
                            .terms_of_service
                    ),
                    DeepLinkRouter.normalizeUrl(context.getString(R.string.tos_link)),
                    4
                ),
                Identified(
                    R.string.privacy_policy,
                    context.getString(R.string.privacy_policy),
                    DeepLinkRouter.normalizeUrl(context.getString(R.string.privacy_policy_link)),
                    4
                ),
                Identified(
                    R.string.other_apps,
                    context.getString(R.string.other_apps),
                    context.getString(R.string.account_more),
                    4
                ),
                Identified(
                    R.string.connect_us,
                    context.getString(R.string.connect_us),
                    null,
                    2
                ),
                Identified(
                    R.string.like_facebook,
                    context.getString(R.string.like_facebook),
                    DeepLinkRouter.normalizeUrl(context.getString(R.string.facebook_link)),
                    4
                ),
                Identified(
                    R.string.follow_twitter,
                    context.getString(R.string.follow_twitter),
                    DeepLinkRouter.normalizeUrl(context.getString(R.string.twitter_link)),
                    4
                ),
                Identified(
                    R.string.invite_friends,
                    context.getString(R.string.invite_friends),
                    context.getString(R.string.invite_friends_info),
                    5
                ),
                Identified(
                    R.string.account,
                    context.getString(R.string.account),
                    null,
                    2
                )
            )
        // Same package-named private file that the image_feed row read above and that onIntent
        // writes.
        val prefs = context
            .getSharedPreferences(
                context.applicationContext
                    .packageName,
                Context.MODE_PRIVATE
            )
        // A missing or null value becomes an empty string, which leaves the password row out.
        val signinType = prefs.getString("signin_type", "") ?: ""
        // Only email sign-ins get Change Password, so the list has 19 rows, or 20 for email;
        // Logout sits at index 18 or 19.
        if (signinType == "email") {
            list.add(
                Identified(
                    R.string.change_password,
                    context.getString(R.string.change_password),
                    null,
                    5
                )
            )
        }
        // Delete Account and Logout are appended after the optional row so they stay last.
        list.add(
            Identified(
                R.string.delete_account,
                context.getString(R.string.delete_account),
                null,
                5
            )
        )
        list.add(
            Identified(
                R.string.logout,
                context.getString(R.string.logout),
                null,
                5
            )
        )

        // Each Identified row is wrapped in a ValueItem; clicks come back with an item whose data
        // is cast to Identified.
        val items = list.map { ValueItem(it) }
        // isLoaded is true at once because the list is built synchronously above.
        state = SettingsState(items = items, isLoaded = true)
    }

    /**
     * Only Select and Clear are handled; other SelectionAction cases are ignored.
     */
    override fun onIntent(event: UiEvent) {
        when (event) {
            is UiEvent.Select -> {
                // A click with a null item is dropped.
                val appState: AppState<*>? = event.item
                val position = event.position
                if (appState != null) {
                    // The item's data must be an Identified or null; null ends handling.
                    val value = appState.data as Identified?
                    if (value != null) {
                        val id = value.id
                        // Group title rows such as contact_us, about, connect_us and account match
                        // no branch and fall to the empty else.
                        when (id) {
                            // Flips the stored flag. Example: with nothing stored, the default
                            // true is read, so checked is false, false is saved and the row state
                            // becomes false.
                            R.string.feed_images -> {
                                val checked = !context.getSharedPreferences(
                                    context.applicationContext
                                        .packageName, Context.MODE_PRIVATE
                                )
                                    .getBoolean("image_feed", true)
                                // apply updates the in-memory preferences at once and writes to
                                // disk later, so a read right after sees the new value.
                                context.getSharedPreferences(
                                    context.applicationContext
                                        .packageName, Context.MODE_PRIVATE
                                )
                                    .edit()
                                    .putBoolean("image_feed", checked)
                                    .apply()
                                (appState.data as Identified?)?.state = checked
                                // The row state is set just above, before this notification and
                                // the UpdateIndex effect, so a redraw shows the new value.
                                appState.notifyChanged()
                                // Carries the clicked position from the event so only that index
                                // needs refreshing.
                                produceEffect(SettingsEffect.UpdateIndex(position))
                                // Posts an EventMessage with code 15 on the default EventBus after
                                // the preference is saved, for subscribers outside this screen.
                                org.greenrobot.eventbus.EventBus.getDefault().post(
                                    EventMessage(
                                        15
                                    )
                                )
                            }

                            // Returns immediately; deletion and the Toast effect happen on a
                            // separate thread.
                            R.string.clear_cache -> {
                                val executor = Executors.newSingleThreadExecutor()
                                executor.execute {
                                    // listFiles gives null if the directory cannot be listed, and
                                    // then nothing is deleted; failed deletions are not checked.
                                    context.cacheDir.listFiles()?.forEach { it.deleteRecursively() }
                                    // Produced from the worker thread after deletion, whether or
                                    // not every file was removed.
                                    produceEffect(SettingsEffect.Toast())
                                }
                            }

                            // These rows publish a data-free effect and leave the action to
                            // whoever handles it.
                            R.string.notifications -> produceEffect(SettingsEffect.OpenNotifications)
                            R.string.other_apps -> produceEffect(SettingsEffect.OpenOtherApps)
                            R.string.change_password -> produceEffect(SettingsEffect.ChangePassword)
                            R.string.delete_account -> produceEffect(SettingsEffect.DeleteAccount)
                            R.string.logout -> produceEffect(SettingsEffect.Logout)
                            // Sends the raw URL's string id, not the normalized URL shown as the
                            // row's subtitle; Website sends Link(R.string.app_url).
                            R.string.website -> produceEffect(
                                SettingsEffect.Link(R.string.app_url)
                            )

                            R.string.terms_of_service -> produceEffect(
                                SettingsEffect.Link(R.string.tos_link)
                            )

                            R.string.privacy_policy -> produceEffect(
                                SettingsEffect.Link(R.string.privacy_policy_link)
                            )

                            R.string.like_facebook -> produceEffect(SettingsEffect.LikeFacebook)
                            R.string.follow_twitter -> produceEffect(SettingsEffect.FollowTwitter)
                            R.string.invite_friends -> produceEffect(SettingsEffect.InviteFriends)
                            R.string.rate_app -> produceEffect(SettingsEffect.OpenRateApp)
                            R.string.suggestions_and_feedback -> produceEffect(SettingsEffect.OpenFeedback)
                            R.string.support -> produceEffect(SettingsEffect.OpenSupport)
                            else -> {}
                        }
                    }
                }
            }

            is UiEvent.Clear -> {
                // Reuses the existing rows, so preference changes after construction, such as a
                // new signin_type, are not reflected.
                val reloadedState = SettingsState(
                    items = state.items,
                    isLoaded = true
                )
                // Updated before publishing so a direct read matches the event.
                state = reloadedState
                produce(SettingsEvent(state = reloadedState))
            }

            else -> {}
        }
    }

    /**
     * Publishes a SettingsEvent with only the effect set, through the inherited produce; the
     * cache-clearing thread also calls it.
     */
    fun produceEffect(effect: SettingsEffect) {
        produce(SettingsEvent(effect = effect))
    }

    /**
     * Adds nothing to the parent's teardown.
     */
    override fun destroy() {
        super.destroy()
    }
}
