/*
 * Builds the delete-account screen in code: a header with a back arrow, an explanation and a
 * delete button. A tap on the button opens a two-action dialog, and confirming produces
 * ContentState.Pending on the controller's event relay. setupViews links the controller and
 * DeletePresenter with one BinderConnection each way, and values that come back through consume
 * drive the button's progress and the outcome: sign-out on completion, a snackbar on error.
 * release disconnects the bindings before destroying the relay and the presenter.
 */
package app.delete

import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.prompt.AppContext
import app.ui.state.ContentState
import controller.BaseController
import dialogs.CenterDialog
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.nav.intent.NavAction
import ng.catchup.android.utils.UIUtils

/**
 * Delete account (proxy 1207): tells what deleting does, asks once more, and then deletes through
 * DeletePresenter. Once deleted, the app signs out.
 */
class DeleteAccountController(activity: AppCompatActivity) : BaseController(activity), EventSource<ContentState>, EventConsumer {

    /**
     * These are set in setupViews; consume and release use them, so neither may run before
     * setupViews.
     */
    private lateinit var layoutMain: LinearLayout
    private lateinit var buttonDelete: BasicButton
    private lateinit var deleteModel: DeletePresenter
    /**
     * The screen's ContentState stream: Ready once built, Pending when deletion is confirmed;
     * observers join through subscribe and leave through unsubscribe.
     */
    private val events = IntentRelay<ContentState>()
    /**
     * Holds both BinderConnections made in setupViews so release can drop them together.
     */
    private val bindings = ConnectionManager()

    /**
     * Returns true to mark the back press as handled; the fade-in/slide-out pair mirrors the
     * slide-in/fade-out played when setupViews runs.
     */
    override fun onBackPressed(): Boolean {
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun setupViews() {
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        deleteModel = DeletePresenter(activity)
        // 16 dp in pixels, used for all four margins of the text and the start and end margins of
        // the button.
        val padding = UIUtils.dpToPxRounded(16)
        layoutMain = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
        }
        val navView = NavView(activity).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setTitle(R.string.delete_account)
            setIconLeft(R.drawable.ic_arrow_back_24)
            setDivider(true)
        }
        // Only the header's left-icon click is handled, and it takes the same path as the system
        // back button.
        navView.subscribe(object : Observer<NavAction> {
            override fun onEvent(event: NavAction) {
                if (event is NavAction.LeftClick) {
                    onBackPressed()
                }
            }
        })
        layoutMain.addView(navView, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        val textInfo = TextView(activity).apply {
            setTextColor(ContextCompat.getColor(context, R.color.body))
            gravity = Gravity.START
            setText(R.string.delete_account_info)
        }
        layoutMain.addView(textInfo, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            setMargins(padding, padding, padding, padding)
        })
        buttonDelete = BasicButton(activity).apply {
            setType("primary")
            setText(R.string.delete_account)
            setOnClickListener { confirm() }
        }
        layoutMain.addView(buttonDelete, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            marginStart = padding
            marginEnd = padding
        })
        activity.setContentView(layoutMain)
        // One connection each way between the controller and the presenter; release disconnects
        // them before either end is destroyed.
        bindings.connect(BinderConnection(this, deleteModel))
        bindings.connect(BinderConnection(deleteModel, this))
        // Ready is produced only after both connections exist, so an observer linked by them can
        // receive it.
        events.produce(ContentState.Ready)
    }

    /**
     * Asks once more before deleting: only the positive action produces Pending, and the cancel
     * action has no runnable.
     */
    private fun confirm() {
        CenterDialog.factory.createWithTwoActions(
            activity, activity.getString(R.string.delete_account), activity.getString(R.string.delete_account_confirm),
            activity.getString(R.string.delete_account), activity.getString(R.string.cancel),
            Runnable { events.produce(ContentState.Pending) }, null
        )
    }

    override fun consume(value: Any?) {
        // The handling is posted through AppContext rather than run on the calling thread.
        AppContext.post(Runnable {
            // Values that are not a DeleteViewModel are ignored.
            val model = value as? DeleteViewModel ?: return@Runnable
            // While deleting, the button shows progress and is disabled, so a second delete cannot
            // be started from it; a null state leaves the button as it is.
            model.state?.let { buttonDelete.setProgress(it.isDeleting); buttonDelete.isEnabled = !it.isDeleting }
            // Completed signs the user out through AppContext.logout, Error shows its message in a
            // snackbar on the screen layout, and any other effect, null included, does nothing.
            when (val effect = model.effect) {
                is DeleteResult.Completed -> AppContext.logout(activity)
                is DeleteResult.Error -> UIUtils.showSnackbar(layoutMain, effect.message)
                else -> {
                }
            }
        })
    }

    override fun release() {
        // Bindings are dropped first so no value reaches the relay or the presenter while they are
        // being destroyed.
        bindings.disconnectAll()
        events.destroy()
        deleteModel.destroy()
    }

    /**
     * Observers of the screen's ContentState are added to the relay.
     */
    override fun subscribe(observer: Observer<ContentState>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<ContentState>) {
        events.unsubscribe(observer)
    }
}
