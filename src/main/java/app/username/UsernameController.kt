/*
 * Builds a username screen with a nav bar showing a skip label, a scrolling input field and a Next
 * button pinned below the scroll area. Nav bar events, input events and the controller's own
 * Dismissal events (emitted when Next is tapped) each reach the UsernameViewModel through their
 * own mapper. The model's output comes back to consume, which posts render to the main handler.
 * render applies the state (progress and check mark) and any effect (field error, snackbar, or
 * launching the app and finishing). setupViews must run before consume, render or onDestroy,
 * because they use its lateinit fields.
 */
package app.username

import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.LinearLayout.LayoutParams
import android.widget.LinearLayout.VERTICAL
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.events.BinderConnection
import app.events.ConnectionManager
import app.events.IntentRelay
import app.input.Dismissal
import app.mapping.InputActionMapper
import app.mapping.NavActionMapper
import app.mapping.NextActionMapper
import app.username2.UsernameViewModel
import app.username2.UsernameEffect
import app.username2.UsernameUpdate
import app.prompt.AppContext
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import q1.BaseController
import ng.catchup.android.R
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.header.view.NavView
import ng.catchup.android.components.input.views.InputView
import ng.catchup.android.utils.UIUtils

class UsernameController(activity: AppCompatActivity) : BaseController(activity), EventSource<Dismissal>, EventConsumer {

    private lateinit var usernameModel : UsernameViewModel
    /**
     * Holds the four binder connections made in setupViews; onDestroy disconnects them before
     * destroying the relay and the model.
     */
    private val disposables : ConnectionManager = ConnectionManager()
    /**
     * Dismissal stream fed only by doNext; the button binder carries it to the model through
     * NextActionMapper.
     */
    private val events : IntentRelay<Dismissal> = IntentRelay()

    private lateinit var layoutMain : LinearLayout
    private lateinit var navView : NavView
    private lateinit var scrollView : ScrollView
    private lateinit var layoutScroll : LinearLayout
    private lateinit var inputUsername : InputView
    private lateinit var buttonNext : BasicButton

    /**
     * Runs on the main handler; a value that is not a UsernameUpdate makes the cast throw there.
     */
    override fun consume(value: Any?) {
        AppContext.handler.post { render(value as UsernameUpdate) }
    }

    override fun onBackPressed() : Boolean {
        activity.finish()
        activity.overridePendingTransition(R.anim.fade_in, R.anim.slide_out)
        return true
    }

    override fun setupViews() {

        // Entry animation, the reverse of the exit animation in onBackPressed.
        activity.overridePendingTransition(R.anim.slide_in, R.anim.fade_out)
        // Created first because every binder below uses the model as source or target.
        usernameModel = UsernameViewModel(activity)

        // Pixel value reused as the side margins of the scroll content and the button and as the
        // field's bottom margin.
        val padding = UIUtils.dpToPxRounded(16)

        layoutMain = LinearLayout(activity).apply {
            orientation = VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        }

        navView = NavView(activity).apply {
            setBackgroundColor(ContextCompat.getColor(context, R.color.background))
            setTitle(R.string.create_username)
            setAvatar(null)
            setDivider(true)
            setIconLeft(0)
            setTextRight(R.string.skip)
        }
        layoutMain.addView(navView, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.TOP
        })

        scrollView = ScrollView(activity).apply {
            overScrollMode = View.OVER_SCROLL_NEVER
        }
        // Zero height with weight 1 gives the scroll view all the height left after the nav bar
        // and the button, so the button stays at the bottom outside the scroll.
        layoutMain.addView(scrollView, LayoutParams(MATCH_PARENT, 0).apply {
            gravity = Gravity.TOP
            weight = 1f
        })

        layoutScroll = LinearLayout(activity).apply {
            orientation = VERTICAL
        }
        scrollView.addView(layoutScroll, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            marginStart = padding
            marginEnd = padding
        })

        // Simple top space
        val topSpace = View(activity)
        // Fixed 150dp spacer that pushes the field down inside the scroll area.
        layoutScroll.addView(topSpace, LayoutParams(MATCH_PARENT, UIUtils.dpToPxRounded(150)))

        inputUsername = InputView(activity).apply {
            viewId = R.string.key_username
            setHint(context.getString(R.string.username))
            setInputType(context.getString(R.string.key_username))
            setReturnType(context.getString(R.string.key_next))
        }
        layoutScroll.addView(inputUsername, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            gravity = Gravity.START
            bottomMargin = padding
        })

        buttonNext = BasicButton(activity).apply {
            setType("primary")
            setText(R.string.next)
            // A tap does not call the model directly; doNext emits Dismissed, which reaches the
            // model through the button binder.
            setOnClickListener { doNext() }
        }
        // Added to layoutMain after the scroll view, so it sits below it and does not scroll.
        layoutMain.addView(buttonNext, LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            marginStart = padding
            marginEnd = padding
            topMargin = UIUtils.dpToPxRounded(20)
            bottomMargin = UIUtils.dpToPxRounded(20)
        })

        // Content view is set only after the whole view tree is built.
        activity.setContentView(layoutMain)

        val binder = BinderConnection(navView, usernameModel, NavActionMapper.instance)
        binder.intercept = true
        disposables.connect(binder)

        var inputBinder =
                BinderConnection(inputUsername, usernameModel, InputActionMapper.instance)
        inputBinder.intercept = true
        disposables.connect(inputBinder)

        // With the controller as source, the Dismissal events produced by doNext are mapped by
        // NextActionMapper into model input.
        var buttonBinder =
                BinderConnection(this, usernameModel, NextActionMapper.instance)
        buttonBinder.intercept = true
        disposables.connect(buttonBinder)

        // Model output comes back to consume with no mapper, so render receives exactly what the
        // model emits.
        disposables.connect(BinderConnection(usernameModel, this, null))
    }

    private fun doNext() {
        events.produce(Dismissal.Dismissed)
    }

    /**
     * Shows the model's output: progress while checking or registering, errors, and on completion
     * goes on to the next setup step.
     */
    private fun render(update: UsernameUpdate) {
        // A null state leaves the views as they are; the effect below is handled separately, so
        // one update can carry both.
        update.state?.let {
            inputUsername.setProgress(it.isChecking)
            // A name the server says is free gets the check mark.
            if (!it.isChecking) inputUsername.setCheck(it.checked)
            buttonNext.setProgress(it.isSubmitting)
        }
        when (val effect = update.effect) {
            is UsernameEffect.InputError -> inputUsername.setError(effect.message)
            is UsernameEffect.Failure -> UIUtils.showSnackbar(layoutMain, effect.message)
            is UsernameEffect.Completed -> {
                AppContext.onAppLaunch(activity)
                activity.finish()
            }
            // An update with no effect changes only the state shown above.
            null -> {}
        }
    }

    override fun onDestroy() {
        // usernameModel is lateinit, so this requires setupViews to have run; there is no guard as
        // in FeedController.
        disposables.disconnectAll()
        events.destroy()
        usernameModel.destroy()
    }

    override fun subscribe(observer: Observer<Dismissal>) {
        // Binders that use this controller as a source subscribe here to receive its Dismissal
        // events.
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<Dismissal>) {
        events.unsubscribe(observer)
    }
}
