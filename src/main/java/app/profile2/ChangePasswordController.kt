/*
 * Builds the change-password screen in code and binds each of its three password fields to
 * ChangePasswordViewModel through InputActionMapper. The model's output comes back through
 * consume, which renders on the UI thread. Rendering locks the fields while a post is running and
 * acts on one effect at a time: a field error, a focus move, a snackbar or leaving. setupViews
 * must run before consume or release, since the fields and the model are lateinit and set there.
 */
package app.profile2

import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import actionmapping.InputActionMapper
import app.events.BinderConnection
import app.events.ConnectionManager
import app.prompt.AppContext
import app.tags.contract.ViewState
import controller.BaseController
import eventstream.EventConsumer
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.input.views.InputView
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.utils.UIUtils

/**
 * Change password (proxy 1205): current, new and confirm fields, and Update in the nav bar. The
 * fields and Update go to ChangePasswordViewModel, whose state and effects come back to consume.
 */
class ChangePasswordController(activity: AppCompatActivity) : BaseController(activity), EventConsumer {

    private lateinit var layoutMain: LinearLayout
    private lateinit var navView: NavView
    /**
     * Fields in the order old, new, confirm; render finds a field by its viewId, which is the key
     * string id.
     */
    private lateinit var inputs: List<InputView>
    private lateinit var passwordModel: ChangePasswordViewModel
    private val binders = ConnectionManager()

    override fun onBackPressed(): Boolean {
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun setupViews() {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        passwordModel = ChangePasswordViewModel(activity)
        val padding = UIUtils.dpToPxRounded(16)

        layoutMain = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        navView = NavView(activity).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setTitle(R.string.change_password)
            setIconLeft(R.drawable.ic_arrow_back_24)
            setTextRight(R.string.update)
            setDivider(true)
        }
        // A left click goes back; every other nav action, such as the Update text, sends
        // ViewState.Closed to the model.
        navView.subscribe(object : Observer<NavAction> {
            override fun onEvent(event: NavAction) {
                if (event is NavAction.LeftClick) {
                    onBackPressed()
                } else {
                    passwordModel.consume(ViewState.Closed)
                }
            }
        })
        layoutMain.addView(navView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // Each triple is (key id, hint, return key); the first two fields get the "next" return
        // key and the last gets "done".
        val fields = listOf(
            Triple(R.string.key_old, R.string.old_password, R.string.key_next),
            Triple(R.string.key_new, R.string.new_password, R.string.key_next),
            Triple(R.string.key_confirm, R.string.confirm_password, R.string.key_done)
        )
        inputs = fields.map { (key, hint, returnKey) ->
            InputView(activity).apply {
                // viewId holds the key string id that InputError and InputNext effects match
                // against.
                viewId = key
                setHint(context.getString(hint))
                setInputType(context.getString(R.string.key_password))
                setReturnType(context.getString(returnKey))
            }
        }
        for (input in inputs) {
            layoutMain.addView(input, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                marginStart = padding
                marginEnd = padding
                topMargin = padding
            })
            // Each field gets its own binding, so its actions reach the model through
            // InputActionMapper.
            binders.connect(BinderConnection(input, passwordModel, InputActionMapper, true))
        }
        activity.setContentView(layoutMain)
        // The model's output comes back to consume with no mapper.
        binders.connect(BinderConnection(passwordModel, this, null))
    }

    override fun consume(value: Any?) {
        // Anything that is not a ProfileViewModel is ignored.
        AppContext.post(Runnable { if (value is ProfileViewModel) render(value) })
    }

    private fun render(model: ProfileViewModel) {
        // A null state leaves the fields' enabled flags unchanged.
        model.state?.let { state ->
            for (input in inputs) input.isEnabled = !state.isPosting
        }
        // firstOrNull drops effects whose id matches no field; for example, InputError with
        // R.string.key_new sets the error on the second field.
        when (val effect = model.effect) {
            is UiEvent.InputError -> inputs.firstOrNull { it.viewId == effect.id }?.setError(effect.message)
            is UiEvent.InputNext -> inputs.firstOrNull { it.viewId == effect.id }?.setFocus()
            is UiEvent.Error -> UIUtils.showSnackbar(layoutMain, effect.message)
            is UiEvent.Back -> {
                // Leaving goes through onBackPressed, so it uses the same exit animation as the
                // back icon.
                onBackPressed()
            }
            else -> {
            }
        }
    }

    override fun release() {
        // The bindings are dropped before the model is destroyed.
        binders.disconnectAll()
        passwordModel.destroy()
    }
}
