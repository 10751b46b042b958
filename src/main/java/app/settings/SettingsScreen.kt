/*
 * Builds the settings screen as a vertical layout with a nav bar above an options list that fills
 * the remaining space. It wires the nav, the options, the view model and the screen itself
 * together through bindings, and also publishes Selection events to its subscribers. setupViews
 * must run before consume or release, because they use lateinit fields that only it sets.
 */
package app.settings

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.selection.Selection
import app.ui.actions.ActionMapper
import app.prompt.AppContext
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.modules.options.views.OptionsView
import settings.SettingsViewModel
import screens.BaseController

class SettingsScreen(activity: AppCompatActivity
): BaseController(activity),
    EventSource<Selection>,
    EventConsumer {
    /**
     * Holds every link connected in setupViews, so release can drop them all at once.
     */
    private val bindings =
        ConnectionManager()
    /**
     * Relays Selection values to observers added through subscribe.
     */
    private val events = IntentRelay<Selection>()
    lateinit var layoutMain: LinearLayout
    private lateinit var navView: NavView
    private lateinit var optionsView: OptionsView
    private lateinit var settingsModel: SettingsViewModel
    /**
     * A String is both shown as a toast and posted to the dispatcher, because the post only checks
     * for null.
     */
    override fun consume(value: Any?) {
        AppContext.runOnUiThread {
            if (value is String) showMessage(value)
        }
        // Nav clicks and the model's effects are handled by the dispatcher's case 8.
        if (value != null) AppContext.mainHandler.post(com.facebook.appevents.ondeviceprocessing.EventTaskDispatcher(value, this, 8))
    }
    /**
     * The exit transition is set right after finish so the screen fades in and slides out,
     * mirroring the slide-in and fade-out set in setupViews.
     */
    override fun onBackPressed(): Boolean {
        activity.finish()
        activity.overridePendingTransition(
            R.anim.fade_in,
            R.anim.slide_out
        )
        return true
    }
    override fun setupViews() {
        activity.overridePendingTransition(
            R.anim.slide_in,
            R.anim.fade_out
        )
        // The model is created first because the bindings connected below link it to the views and
        // to this screen.
        settingsModel = SettingsViewModel(activity)
        layoutMain =
            LinearLayout(activity).apply {
                orientation = LinearLayout.VERTICAL
                setBackgroundColor(ContextCompat.getColor(activity, R.color.background))
            }
        navView = NavView(activity).apply {
            setTitle(R.string.settings)
            setIconLeft(R.drawable.ic_arrow_back_24)
            setDivider(true)
        }.also {
            layoutMain.addView(
                it, LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
        }
        optionsView = OptionsView(activity).apply {
        }.also {
            layoutMain.addView(it, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // With weight 1 in the vertical layout, the options list takes all height left
                    // below the nav bar.
                    weight = 1.0F
                }
            )
        }
        // Options actions are mapped by ActionMapper into the model, and the next link sends the
        // model's output back to the options view.
        bindings.connect(
            BinderConnection(optionsView, settingsModel, ActionMapper)
        )
        bindings.connect(
            BinderConnection(settingsModel, optionsView)
        )
        bindings.connect(
            BinderConnection(navView, this)
        )
        bindings.connect(
            BinderConnection(optionsView, this)
        )
        // Intercept is set only on the link from this screen's selection events to the model.
        bindings.connect(
            BinderConnection(this, settingsModel, ActionMapper).apply {
                intercept = true
            }
        )
        bindings.connect(
            BinderConnection(settingsModel, this)
        )
        activity.setContentView(layoutMain)
        // This is produced last, after all links are connected, so the intercepted link to the
        // model receives the initial clear.
        events.produce(Selection.Clear)
    }
    /**
     * The model and the relay are destroyed before the links are disconnected. Calling release
     * before setupViews throws, because settingsModel is still uninitialized.
     */
    override fun release() {
        settingsModel.destroy()
        events.destroy()
        bindings.disconnectAll()
    }
    fun showMessage(msg: String) {
        Toast.makeText(activity,msg,Toast.LENGTH_SHORT).show()
    }
    fun onStop() {
    }
    override fun subscribe(
        observer: Observer<Selection>
    ) {
        events.subscribe(observer)
    }
    override fun unsubscribe(
        observer: Observer<Selection>
    ) {
        events.unsubscribe(observer)
    }
}
