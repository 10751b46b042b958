/*
 * Builds the notification options screen in code (nav bar, system-settings note, loading shimmer
 * and options list) and connects it to NotificationsOptionsViewModel. Taps on the list become
 * Toggle actions sent to the model. The model's events come back through consume, which posts them
 * to the UI thread to update the note, the shimmer, the list and any snackbar. setupViews renders
 * the model's current state once, then asks it to fetch the options. Back sends Close before
 * finishing, and release aborts loading, disconnects and destroys the model.
 */
package app.notifications.options

import actions.NotificationsOptionsAction
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.prompt.AppContext
import app.selection.Selection
import controller.BaseController
import entries.ListEntry
import eventstream.EventConsumer
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.modules.notifications.views.NotificationsInfoView
import ng.catchup.android.modules.options.views.OptionsView
import ng.catchup.android.utils.UIUtils
import ng.catchup.android.views.shimmer.ShimmerView

/**
 * Notification options (proxy 1208): a switch per kind of notification, with a note when the
 * system has notifications off. Changes are saved when the screen closes.
 */
class NotificationsOptionsController(activity: AppCompatActivity) : BaseController(activity), EventConsumer {

    lateinit var layoutMain: LinearLayout
    lateinit var infoView: NotificationsInfoView
    lateinit var shimmerView: ShimmerView
    private lateinit var optionsView: OptionsView
    private lateinit var optionsModel: NotificationsOptionsViewModel
    private val bindings = ConnectionManager()

    override fun onBackPressed(): Boolean {
        // Close reaches the model before finish(), while the screen still exists.
        optionsModel.consume(NotificationsOptionsAction.Close)
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun setupViews() {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        // The model is created first because the list observer and the binding below refer to it.
        optionsModel = NotificationsOptionsViewModel(activity)
        layoutMain = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        val navView = NavView(activity).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setTitle(R.string.notifications)
            setIconLeft(R.drawable.ic_arrow_back_24)
            setDivider(true)
        }
        // Only the left (back) icon is handled here; other nav actions are ignored.
        navView.subscribe(object : Observer<NavAction> {
            override fun onEvent(event: NavAction) {
                if (event is NavAction.LeftClick) {
                    onBackPressed()
                }
            }
        })
        layoutMain.addView(navView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        infoView = NotificationsInfoView(activity)
        layoutMain.addView(infoView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            topMargin = UIUtils.dpToPxRounded(16)
        })
        shimmerView = ShimmerView(activity).apply { setRowResource(R.layout.adapter_option_item) }
        // The shimmer and the list both have height 0 and weight 1, so they share the space left
        // below the nav bar and the note; consume sets the shimmer from isLoading.
        layoutMain.addView(shimmerView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        optionsView = OptionsView(activity)
        layoutMain.addView(optionsView, LinearLayout.LayoutParams(MATCH_PARENT, 0, 1f))
        optionsView.subscribe(object : Observer<Selection> {
            override fun onEvent(event: Selection) {
                // Events other than Select, and items that are not a ListEntry, are dropped.
                val entry = (event as? Selection.Select)?.item as? ListEntry ?: return
                // Entries of kind 1 are never toggled; any other entry goes to the model together
                // with its position.
                if (entry.kind() != 1) optionsModel.consume(NotificationsOptionsAction.Toggle(entry, event.position))
            }
        })
        activity.setContentView(layoutMain)
        // The binding is made before the first render and the fetch, so the events FetchOptions
        // produces can reach consume.
        bindings.connect(BinderConnection(optionsModel, this))
        // Renders the model's current state at once, before any fetch result arrives.
        consume(NotificationsOptionsEvent(state = optionsModel.state))
        optionsModel.consume(NotificationsOptionsAction.FetchOptions)
    }

    override fun consume(value: Any?) {
        // Values that are not a NotificationsOptionsEvent are ignored.
        val event = value as? NotificationsOptionsEvent ?: return
        AppContext.post(Runnable {
            // A null state leaves the note and the shimmer as they were, but the list still
            // receives the event.
            event.state?.let { infoView.visibility = if (it.showSettings) View.VISIBLE else View.GONE }
            event.state?.let { shimmerView.setShimming(it.isLoading) }
            optionsView.consume(event)
            // Only a Toast effect shows anything, as a snackbar; any other effect is ignored.
            when (val effect = event.effect) {
                is NotificationsOptionsEffect.Toast -> UIUtils.showSnackbar(layoutMain, effect.message)
                else -> {
                }
            }
        })
    }

    override fun release() {
        // AbortLoading is sent while the bindings still exist, then they are dropped and the model
        // is destroyed.
        optionsModel.consume(NotificationsOptionsAction.AbortLoading)
        bindings.disconnectAll()
        optionsModel.destroy()
    }
}
