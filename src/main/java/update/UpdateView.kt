/*
 * Builds, in code, a full-screen notice that a new app version is available: a header with a back
 * icon, a centered logo and message, and an update button that opens the store listing. The intent
 * extras "status" and "message" are read when the controller is constructed; status 1 hides the
 * header, and a message replaces the default text. onCreate must run first, because it creates the
 * UiProcessor and wires three BinderConnections between the header, this view and the model, whose
 * state comes back through consume. onDestroy drops these connections before destroying the relay
 * and the model.
 */
package update

import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.nav.LeftClickMapper
import app.nav.NavActionMapper
import app.viewmodel.UiProcessor
import app.viewmodel.UpdateViewModel
import app.viewmodel.ViewEffect
import app.util.RatingPrompt
import android.support.v4.media.ScreenTransition
import app.prompt.AppContext
import controller.BaseController
import eventstream.EventConsumer
import eventstream.Observable
import eventstream.Observer
import ng.catchup.android.R
import ng.catchup.android.components.BasicAvatar
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.utils.UIUtils
import ui.state.Outcome

class UpdateView(activity: AppCompatActivity): BaseController(activity), Observable<Outcome>, EventConsumer {

    private lateinit var layoutMain: LinearLayout
    private lateinit var navView: NavView
    private lateinit var layoutFrame: FrameLayout
    private lateinit var layoutContainer: LinearLayout
    /**
     * Set only in onCreate; onDestroy reads it, so calling onDestroy before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var updateModel: UiProcessor

    /**
     * Keeps the three connections made in onCreate so onDestroy can drop them in one call.
     */
    private val connections = ConnectionManager()
    /**
     * onBackPressed emits on this relay, and subscribe and unsubscribe register observers on it.
     */
    private val events = IntentRelay<Outcome>()
    /**
     * A missing extra gives 0, which leaves the header visible; only the value 1 hides it.
     */
    private val status = activity.intent.getIntExtra("status", 0)
    private val message = activity.intent.getStringExtra("message")

    override fun onCreate() {
        // The slide_in entrance is mirrored by the fade_in and slide_out pair used when the
        // Dismiss effect closes the screen.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        updateModel = UiProcessor(activity)

        // 16dp in pixels, used as the side margins of both the message container and the button.
        val padding = UIUtils.dpToPxRounded(16)

        val mainView = LinearLayout(activity).apply {
            setOrientation(LinearLayout.VERTICAL)
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            // The root column fills the screen and stacks the header, the weighted frame and the
            // button in that order.
            layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        layoutMain = mainView

        val headerView = NavView(activity).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setTitle(getString(R.string.update_available))
            setAvatar(null)
            setDivider(true)
            setIconLeft(R.drawable.ic_arrow_back_24)
            // With status 1 the back icon is hidden too, so the back key is the only remaining way
            // back, through onBackPressed.
            visibility = if (status == 1) View.GONE else View.VISIBLE
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.TOP
            }
        }
        layoutMain.addView(headerView)
        navView = headerView

        val frameView = FrameLayout(activity).apply {
            layoutParams =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                    // In a vertical column, weight 1 makes the frame take the height left over
                    // after the header and the button, which pushes the button to the bottom.
                    weight = 1f
                }
        }
        layoutMain.addView(frameView)
        layoutFrame = frameView

        val containerView = LinearLayout(activity).apply {
            setOrientation(LinearLayout.VERTICAL)
            orientation = LinearLayout.VERTICAL
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Centers the logo and message block inside the frame, keeping the 16dp side
                // margins.
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                marginStart = padding
                marginEnd = padding
            }
        }
        layoutFrame.addView(containerView)
        layoutContainer = containerView

        val avatarView = BasicAvatar(activity).apply {
            setScaleType(ImageView.ScaleType.CENTER_CROP)
            setImageResource(R.drawable.logo256)
            setLetter(null)
            // The logo is a 100dp square with 32dp of space below it, above the message.
            val size = UIUtils.dpToPxRounded(100)
            layoutParams = LinearLayout.LayoutParams(size, size).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                bottomMargin = UIUtils.dpToPxRounded(32)
            }
        }
        layoutContainer.addView(avatarView)

        val textView = TextView(activity).apply {
            gravity = Gravity.CENTER
            // When the "message" extra is absent, the default new-version string is shown.
            text = message ?: context.getString(R.string.a_new_version)
            typeface = ResourcesCompat.getFont(context, R.font.avenir_heavy)
            setTextColor(ContextCompat.getColor(context, R.color.title))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
        }
        layoutContainer.addView(textView)

        val buttonView = BasicButton(activity).apply {
            setType("primary")
            setText(R.string.update)
            setFont(R.font.avenir_heavy, 16.0f)
            // A tap opens the app's store listing.
            setOnClickListener { RatingPrompt.openStore(activity) }
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = padding
                marginEnd = padding
                topMargin = UIUtils.dpToPxRounded(20)
                bottomMargin = UIUtils.dpToPxRounded(20)
            }
        }
        // The button goes on the root column, not the centered container, so it sits below the
        // frame.
        layoutMain.addView(buttonView)

        // Installed only after the whole tree is built, so the first layout pass already includes
        // every child.
        activity.setContentView(layoutMain)

        // Header events reach the model through LeftClickMapper, with intercept set on the
        // connection.
        connections.connect(
            BinderConnection(navView, updateModel, LeftClickMapper.instance)
                .also { it.intercept = true }
        )
        connections.connect(
            BinderConnection(this, updateModel, NavActionMapper.instance)
                .also { it.intercept = true }
        )
        // Connects the model back to this view, so its state arrives in consume.
        connections.connect(
            BinderConnection(updateModel, this)
        )
    }

    override fun onDestroy() {
        // Connections are dropped first, so nothing is delivered to the relay or the model after
        // they are destroyed.
        connections.disconnectAll()
        events.destroy()
        updateModel.destroy()
    }

    override fun onBackPressed(): Boolean {
        // The press is reported as handled without closing anything; in this class the screen is
        // finished only in consume, on the Dismiss effect.
        events.produce(Outcome.Loaded)
        return true
    }

    override fun subscribe(observer: Observer<Outcome>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<Outcome>) {
        events.unsubscribe(observer)
    }

    override fun consume(input: Any?) {
        AppContext.run {
            // The model's effect is applied through AppContext.handler rather than on the calling
            // thread: Dismiss closes the screen, Refresh opens the store listing.
            AppContext.handler.post({
                // Input that is not an UpdateViewModel, or has any other effect, gives null or an
                // unmatched value and does nothing.
                val effect = (input as? UpdateViewModel)?.effect
                when (effect) {
                    ViewEffect.Dismiss -> ScreenTransition.finishWithTransition(activity, "activity", R.anim.fade_in, R.anim.slide_out)
                    ViewEffect.Refresh -> RatingPrompt.openStore(activity)
                    else -> {}
                }
            })
        }
    }

}
