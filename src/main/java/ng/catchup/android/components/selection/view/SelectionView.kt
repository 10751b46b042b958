/*
 * A horizontal list of chosen items sits above a submit button, and both are driven by
 * SelectionViewModel objects passed to consume. Each model's state redraws the whole list, and its
 * effect makes one change: an add, a remove, a reset, a snackbar or the end of a submit. The view
 * also sends SelectionAction events through one IntentRelay, which is shared with
 * AdapterSelection, so list taps and the Submit click reach the same subscribers. After
 * construction, title can be set and consume called, and destroy ends the relay.
 */
package ng.catchup.android.components.selection.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.ui.launch.HideOnAnimationEnd
import app.prompt.AppContext
import eventstream.EventConsumer
import eventstream.EventSource
import eventstream.Observer
import app.follow.TagState
import ng.catchup.android.R
import ng.catchup.android.components.BasicButton
import ng.catchup.android.components.DividerView
import ng.catchup.android.components.selection.adapters.AdapterSelection
import ng.catchup.android.components.selection.intent.SelectionAction
import ng.catchup.android.components.selection.model.SelectionEffect
import ng.catchup.android.components.selection.model.SelectionState
import ng.catchup.android.components.selection.model.SelectionViewModel
import ng.catchup.android.controls.SmoothLayoutManager
import ng.catchup.android.utils.UIUtils
import app.events.IntentRelay
import app.user.viewmodel.SourceState

/**
 * Each constructor runs setupModel before setupView because setupView gives adapterSelection to
 * the RecyclerView, and reading that lateinit earlier would throw.
 */
class SelectionView : LinearLayout, EventConsumer, EventSource<SelectionAction> {
    constructor(context: Context) : super(context) {
        setupModel()
        setupView()
        setupIntent()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupModel()
        setupView()
        setupIntent()
    }

    /**
     * The relay is created by this property initializer, which runs before the secondary
     * constructor bodies, so setupModel can already hand it to the adapter.
     */
    private val events = IntentRelay<SelectionAction>()

    private lateinit var adapterSelection: AdapterSelection
    private lateinit var recyclerSelections: RecyclerView
    private lateinit var layoutManagerCarousel: SmoothLayoutManager
    private lateinit var buttonSubmit: BasicButton
    private lateinit var dividerView: DividerView

    /**
     * The setter writes the text straight to buttonSubmit, so it only works once setupView has
     * created the button.
     */
    var title: String? = null
        set(value) {
            field = value
            buttonSubmit.setText(value)
        }

    /**
     * The new item goes at the end of the list: the old count is its index, so with 3 items
     * before, position 3 is both inserted and scrolled to.
     */
    private fun addItem(item: Any, state: SelectionState) {
        // The count is read before setList, because afterwards it would already include the new
        // item.
        val sizeBefore = adapterSelection.itemCount
        changeState(state)
        adapterSelection.setList(state.selections)
        adapterSelection.notifyItemInserted(sizeBefore)
        layoutManagerCarousel.scrollToPosition(sizeBefore)
        animateVisibility(state.selections.isNotEmpty())
        events.produce(SelectionAction.SelectionAdded(item))
    }

    /**
     * A hide only acts while the view is VISIBLE; a show always acts, so a show during a fade-out
     * ends that fade and brings the list back.
     */
    private fun animateVisibility(visible: Boolean) {
        if (visible || recyclerSelections.visibility == View.VISIBLE) {
            if (visible) {
                recyclerSelections.animate().cancel()
                recyclerSelections.visibility = View.VISIBLE
                recyclerSelections.animate()
                    .alpha(1f)
                    .setDuration(250)
                    .setListener(null)
            } else {
                recyclerSelections.animate()
                    .alpha(0f)
                    .setDuration(250)
                    .setListener(HideOnAnimationEnd(recyclerSelections))
            }
        }
    }

    /**
     * While loading, the button and list are disabled and progress is shown. The non-loading
     * branch does not call setProgress(false); only a Submitted effect does that.
     */
    private fun changeState(state: SelectionState) {
        if (state.isLoading) {
            buttonSubmit.isEnabled = false
            buttonSubmit.setProgress(true)
            recyclerSelections.isEnabled = false
        } else {
            buttonSubmit.isEnabled = state.active
            buttonSubmit.setCount(state.getCount())
            recyclerSelections.isEnabled = true
        }
    }

    /**
     * Each effect is matched by type, and types that match no branch do nothing.
     */
    private fun handleEffect(effect: SelectionEffect) {
        if (effect is SelectionEffect.Reset) {
            changeState(effect.state)
            animateVisibility(effect.state.selections.isNotEmpty())
            adapterSelection.updateList(effect.state.selections)
        } else if (effect is SelectionEffect.Add) {
            // An Add whose item is neither a SourceState nor a TagState changes nothing, so no
            // SelectionAdded event is sent.
            if (effect.item is SourceState) {
                addItem(effect.item, effect.state)
            } else if (effect.item is TagState) {
                addItem(effect.item, effect.state)
            }
        } else if (effect is SelectionEffect.Remove) {
            removeIndex(effect.item, effect.index, effect.state)
        } else if (effect is SelectionEffect.Toast) {
            UIUtils.showSnackbar(this, effect.message)
        } else if (effect is SelectionEffect.Failed) {
            changeState(effect.state)

            // If the effect has no error, or the error has no message, the generic string resource
            // is shown instead.
            val errorMessage = effect.error?.message
                    ?: context.getString(R.string.looks_like_something_is_not_working)

            UIUtils.showSnackbar(this, errorMessage)
        } else if (effect is SelectionEffect.Submitted) {
            buttonSubmit.setProgress(false)
        }
    }

    /**
     * The whole list is replaced through updateList, unlike the single-item notify calls that add
     * and remove use.
     */
    private fun handleState(state: SelectionState) {
        changeState(state)
        adapterSelection.updateList(state.selections)
        animateVisibility(state.selections.isNotEmpty())
    }

    /**
     * The index comes from the effect, not the adapter, so it must be the item's position in the
     * list as it was before the removal.
     */
    private fun removeIndex(item: Any, index: Int, state: SelectionState) {
        changeState(state)
        adapterSelection.setList(state.selections)
        adapterSelection.notifyItemRemoved(index)
        animateVisibility(state.selections.isNotEmpty())
        events.produce(SelectionAction.SelectionRemoved(item))
    }

    private fun setupView() {
        orientation = LinearLayout.VERTICAL

        dividerView = DividerView(context)
        addView(dividerView, LayoutParams(
            LayoutParams.MATCH_PARENT, 1
        ))

        layoutManagerCarousel = SmoothLayoutManager(context)

        recyclerSelections = RecyclerView(context).apply {
            // The list starts GONE and the button starts disabled; they only appear or enable once
            // a state or effect with selections arrives.
            visibility = View.GONE
            itemAnimator = DefaultItemAnimator()
            layoutManager = layoutManagerCarousel
            adapter = adapterSelection
            isNestedScrollingEnabled = false
            overScrollMode = View.OVER_SCROLL_NEVER
            clipToPadding = false
            // Left padding, together with clipToPadding = false, insets the first item while the
            // others can still scroll under the padding.
            setPadding(UIUtils.dpToPx(16f).toInt(), 0, 0, 0)
        }

        addView(recyclerSelections, LayoutParams(
            LayoutParams.MATCH_PARENT, UIUtils.dpToPx(32f).toInt()
        ).apply {
            topMargin = UIUtils.dpToPx(16f).toInt()
        })

        val verticalMargin = UIUtils.dpToPx(20f).toInt()
        val horizontalMargin = UIUtils.dpToPx(16f).toInt()

        buttonSubmit = BasicButton(context).apply {
            setType("primary")
            isEnabled = false
        }

        addView(
            buttonSubmit, LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dpToPx(48f).toInt())
                .apply {
                    marginStart = horizontalMargin
                    marginEnd = horizontalMargin
                    topMargin = verticalMargin
                    bottomMargin = verticalMargin
                })
    }

    /**
     * Events of any other type are ignored. State is applied before effect, so an effect works on
     * the list that state has just set.
     */
    override fun consume(event: Any?) {
        if (event is SelectionViewModel) {
            // The work is queued through AppContext.post rather than done on the calling thread.
            AppContext.post {
                val state = event.state

                if (state != null) {
                    handleState(state)
                }

                val effect = event.effect
                if (effect != null) {
                    handleEffect(effect)
                }
            }
        }
    }

    private fun setupIntent() {
        buttonSubmit.setOnClickListener {
            events.produce(SelectionAction.Submit)
        }
    }

    private fun setupModel() {
        // The adapter gets the same relay, so events it produces go to this view's subscribers.
        adapterSelection = AdapterSelection(context, events)
    }

    fun destroy() {
        events.destroy()
    }

    /**
     * Subscribers get both Submit and the SelectionAdded and SelectionRemoved events that this
     * view sends.
     */
    override fun subscribe(observer: Observer<SelectionAction>) {
        events.subscribe(observer)
    }

    override fun unsubscribe(observer: Observer<SelectionAction>) {
        events.unsubscribe(observer)
    }
}
