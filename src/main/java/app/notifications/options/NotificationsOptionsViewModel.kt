/*
 * Drives the notification options screen: it fetches option trees through NotificationApi,
 * flattens them into list entries, and emits states and one-off effects through produce. Actions
 * arrive through onIntent or loadOptions and are handled in onEvent. The fetch callback, Toggle
 * and Close all read the single state field and replace it through updateState. The last loaded or
 * saved flags and entries live in the companion object, so a later instance starts with them and
 * with isLoading false. Each instance registers with the EventBus when it is created and has to be
 * destroyed to unregister.
 */
package app.notifications.options

import actions.NotificationsOptionsAction
import android.content.Context
import app.api.NotificationApi
import app.api.NotificationSettingsTask
import app.api.model.ProfileResponse
import java.util.concurrent.Executors
import app.common.EventMessage
import app.common.NotificationHelper
import app.network.ApiError
import app.notification.NotificationOptionItem
import app.notification.NotificationOptionResult
import app.prompt.AppContext
import entries.ListEntry
import ng.catchup.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import serial.presenter.SerialPresenter

class NotificationsOptionsViewModel internal constructor(val context: Context) : SerialPresenter<NotificationsOptionsAction, NotificationsOptionsEvent>() {

    // Last loaded result, shared so that a new instance starts from it
    companion object {
        /**
         * -1 means no flags are known; Close saves only when state.flags differs from this value.
         */
        @JvmField
        var lastUpdated : Long = -1
        private var cachedItems: List<ListEntry> = emptyList()
    }

    /**
     * The same object serves both the fetch and the save task, and destroy cancels it.
     */
    private var cardView = NotificationApi(context)

    @JvmField
    var state = NotificationsOptionsState(
            flags = lastUpdated,
            items = cachedItems,
            showSettings = NotificationHelper.notificationState != 2,
            isLoading = cachedItems.isEmpty(),
            isLoaded = false,
            isAborted = false)

    /**
     * Walks the tree in pre-order, adding each item before its children: A with children B (which
     * has child D) and C gives A, B, D, C. Every item's flags are set to the given value, and a
     * null list yields an empty result.
     */
    private fun flattenItems(items: List<NotificationOptionItem>?, flags: Long): List<ListEntry> {
        val result = mutableListOf<ListEntry>()
        items?.forEach {
            it.flags = flags
            result.add(ListEntry(it))
            result.addAll(flattenItems(it.list, flags))
        }
        return result
    }

    init {
        // The isRegistered check stops a repeated registration from reaching the bus.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
    }

    override fun destroy() {
        super.destroy()

        cardView.cancel()
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Actions from outside are handed to AppContext.execute, while loadOptions calls onEvent
     * directly.
     */
    override fun onIntent(event: NotificationsOptionsAction) =
            AppContext.execute { onEvent(event) }

    fun updateState(newState: NotificationsOptionsState) {
        // State is assigned before produce, so anything that reads state during or after the
        // emission sees the new value.
        state = newState
        produce(NotificationsOptionsEvent(state = newState))
    }

    fun postEffect(effect: NotificationsOptionsEffect) =
            produce(NotificationsOptionsEvent(effect = effect))

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventMessage) {
        when (event.type) {
            23 -> updateState(state.copy(
                    showSettings = NotificationHelper.notificationState != 2
            ))
            else -> Unit
        }
    }

    /** Loads the options and the saved flags on the calling thread. */
    fun loadOptions() {
        onEvent(NotificationsOptionsAction.FetchOptions)
    }

    private fun NotificationsOptionsViewModel.onEvent(event: NotificationsOptionsAction) = when (event) {
        is NotificationsOptionsAction.FetchOptions -> {

            val itemsLoadedCallback: (ApiError?, NotificationOptionResult?) -> Unit = { error, response ->
                when {
                    // Loading ends before the toast is posted. The toast text falls back to the
                    // generic string when the error has no message, and no toast is shown after
                    // AbortLoading.
                    error != null -> {
                        updateState(state.copy(
                                isLoading = false,
                                isLoaded = true
                        ))

                        if (state.isAborted)
                            Unit
                        else
                            (error.message ?: context.getString(R.string.looks_like_something_is_not_working))
                                    .let { NotificationsOptionsEffect.Toast(it) }
                                    .let(::postEffect)
                    }

                    response != null -> {
                        // The companion values are updated first, so a later instance starts from
                        // this result; missing flags become -1.
                        lastUpdated = response.flags ?: -1
                        cachedItems = flattenItems(response.options, lastUpdated)

                        updateState(state.copy(
                                flags = lastUpdated,
                                items = cachedItems,
                                isLoading = false,
                                isLoaded = true
                        ))
                    }

                    // A request that failed on the way (no answer, or an HTTP error) reaches here
                    // as (null, null): loading ends with the general message.
                    else -> {
                        updateState(state.copy(isLoading = false, isLoaded = true))
                        if (!state.isAborted)
                            postEffect(NotificationsOptionsEffect.Toast(context.getString(R.string.looks_like_something_is_not_working)))
                    }
                }
            }

            cardView.fetchNotificationOptions(itemsLoadedCallback)
        }

        is NotificationsOptionsAction.AbortLoading -> {
            // Changes the current state object in place without emitting anything. Later copies
            // carry the flag forward, and it silences the failure toasts.
            state.isAborted = true
        }

        is NotificationsOptionsAction.Toggle -> {
            // Flips the option's bits in the flags; nothing is sent before Close.
            val bits = event.entry.value.value ?: 0L
            // Flags below zero count as 0, so the first toggle yields a valid value: from -1, bits
            // 4 gives 4.
            val flags = if (state.flags < 0) 0L else state.flags
            // Clears the bits when all of them are set, and sets them otherwise: flags 5 with bits
            // 4 gives 1, and flags 5 with bits 2 gives 7. Bits 0, from a missing value, leave the
            // flags unchanged.
            val updated = if (flags and bits == bits) flags and bits.inv() else flags or bits
            // Every entry gets the new flags, the same way flattenItems sets them after a load.
            state.items.forEach { it.value.flags = updated }
            updateState(state.copy(flags = updated))
            postEffect(NotificationsOptionsEffect.UpdateIndex(event.position))
        }

        is NotificationsOptionsAction.Close -> {
            // Saves the flags when they differ from the ones last loaded or saved.
            if (state.flags >= 0 && state.flags != lastUpdated) {
                // The companion values are updated before the save, so a new instance starts with
                // the saved flags; the save task's result is ignored.
                lastUpdated = state.flags
                cachedItems = state.items
                Executors.newSingleThreadExecutor().execute(
                    NotificationSettingsTask(state.flags, cardView) { _: ApiError?, _: ProfileResponse? -> })
            }
            // Dismissal is posted whether or not anything was saved.
            postEffect(NotificationsOptionsEffect.Dismissed)
        }
    }

}
