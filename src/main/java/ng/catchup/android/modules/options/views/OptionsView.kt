/*
 * Wraps a RecyclerView whose OptionAdapter shares this view's event relay. Rows tapped in the
 * adapter go out through that relay to the observers added with subscribe. Settings or
 * notification-options events passed to consume refill the adapter or refresh one row.
 */
package ng.catchup.android.modules.options.views

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.OptionAdapter
import app.events.IntentRelay
import app.notifications.options.NotificationsOptionsEffect
import app.notifications.options.NotificationsOptionsEvent
import app.prompt.AppContext
import app.selection.Selection
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import settings.SettingsEffect
import settings.SettingsEvent

/**
 * A list of options (settings rows, notification switches). It shows the rows of the states it
 * is given and publishes the rows tapped as Selection.Select(row, position).
 */
class OptionsView(context: Context) : FrameLayout(context), EventSource<Selection>, EventConsumer {

    private val events = IntentRelay<Selection>()
    val adapterOptions = OptionAdapter(context, events)
    private val recyclerView = RecyclerView(context)

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapterOptions
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun consume(event: Any?) {
        // All adapter changes run inside the Runnable handed to AppContext.post, not inline in
        // consume.
        AppContext.post(Runnable {
            when (event) {
                is SettingsEvent -> {
                    // A new state replaces the whole list first. An UpdateIndex effect then
                    // redraws only its position, and either part may be null. Events of any other
                    // type are ignored.
                    event.state?.let { adapterOptions.setItems(it.items) }
                    (event.effect as? SettingsEffect.UpdateIndex)?.let { adapterOptions.notifyItemChanged(it.position) }
                }
                is NotificationsOptionsEvent -> {
                    event.state?.let { adapterOptions.setItems(it.items) }
                    (event.effect as? NotificationsOptionsEffect.UpdateIndex)?.let { adapterOptions.notifyItemChanged(it.position) }
                }
            }
        })
    }

    /**
     * Observers go straight to the relay that the adapter produces into.
     */
    override fun subscribe(observer: Observer<Selection>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<Selection>) {
        events.unsubscribe(observer)
    }
}
