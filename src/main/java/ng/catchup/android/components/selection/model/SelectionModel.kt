/*
 * Keeps a list of selected sources and tags, toggled by intents arriving in consume, and submits
 * their ids over the network. Every change replaces the private state with a new SelectionState
 * and hands either that state or a SelectionEffect to produce, wrapped in a SelectionViewModel. On
 * submit, source ids are sent first and tag ids are sent from the source callback, each call on
 * its own executor. The loading flag is raised through setState and cleared through changeState
 * inside the callbacks.
 */
package ng.catchup.android.components.selection.model

import android.content.Context
import api.SourceApi
import api.TagApi
import app.common.EventMessage
import org.greenrobot.eventbus.EventBus
import app.feed3.FeedItemNode
import app.network.ApiCallTask
import app.network.ApiError
import ng.catchup.android.R
import ng.catchup.android.components.selection.intent.SelectionIntent
import serial.presenter.SerialPresenter
import app.user.viewmodel.SourceState
import app.subscription.model.SubscriptionListResult
import app.follow.TagState
import java.util.concurrent.Executors

/**
 * Selection holds SourceState and TagState items in one list, matched by id within
 * each type.
 */
class SelectionModel(val context: Context):
    SerialPresenter<SelectionIntent, SelectionViewModel>() {

    /**
     * Kept as fields so that submit and destroy can call cancel on the same instances.
     */
    private var sourceAPI: SourceApi = SourceApi(context)
    private var topicAPI: TagApi = TagApi(context)
    /**
     * Starts empty and not loading, and is replaced as a whole on every change.
     */
    private var state: SelectionState = SelectionState(emptyList())

    override fun consume(event: Any?) {
        when (event) {
            is SelectionIntent.SelectedSource -> {
                event.source?.let {
                    val index = indexOfSource(it)
                    if (index != -1) {
                        removeIndex(it, index)
                    } else {
                        addSource(it)
                    }
                }
            }
            is SelectionIntent.SelectedTag -> {
                event.tag?.let {
                    val index =  indexOfTag(it)
                    if (index != -1) {
                        removeIndex(it, index)
                    } else {
                        addTag(it)
                    }
                }
            }
            is SelectionIntent.DeselectItem -> {
                // Deselect only removes: an item that is not held, or is of another type, leaves
                // the state unchanged and produces nothing.
                val item = event.item
                when (item) {
                    is SourceState -> {
                        val index = indexOfSource(item)
                        if (index != -1) {
                            removeIndex(item, index)
                        }
                    }
                    is TagState -> {
                        val index = indexOfTag(item)
                        if (index != -1) {
                            removeIndex(item, index)
                        }
                    }
                }
            }
            is SelectionIntent.SelectionList -> reset(event.items)
            is SelectionIntent.Submit -> submitItems()
        }
    }

    override fun destroy() {
        super.destroy()
        // Cancel any active network calls
        sourceAPI.cancel()
        topicAPI.cancel()
    }

    /**
     * Rebuilds the selection from feed nodes, keeping each node's source or tag and skipping a
     * node whose matching field is null. A node that is both a source and a tag contributes only
     * its source. The new state is produced through setState, and copy keeps the current
     * isLoading.
     */
    private fun reset(items: List<FeedItemNode>) {
        val selected = ArrayList<Any>()

        items.forEach {
            when {
                it.isSource() && it.source != null-> {
                    selected.add(it.source!!)
                }
                it.isTag() && it.tag != null -> {
                    selected.add(it.tag!!)
                }
            }
        }
        setState(state.copy(selections = selected))
    }

    /**
     * Gives the position of the held source with the same id, or -1. The safe cast skips tags, so
     * a tag sharing that id is not matched.
     */
    private fun indexOfSource(source: SourceState): Int {
        return state.selections.indexOfFirst { item ->
            (item as? SourceState)?.id == source.id
        }
    }

    private fun indexOfTag(tag: TagState): Int {
        return state.selections.indexOfFirst { item ->
            (item as? TagState)?.id == tag.id
        }
    }

    private fun addSource(source: SourceState) {
        // The limit counts the sources held; with the default 20 and 20 held, the add is refused.
        val active = state.selections.count { it is SourceState } + 1
        val maxSources = context.getSharedPreferences(
                context.applicationContext.packageName,
                Context.MODE_PRIVATE)
            .getInt("max_source", 20)
        if (active > maxSources) {
            setEffect(SelectionEffect.Toast(context.getString(R.string.notice_max_sources)))
        } else {
            val update = state.selections + listOf(source)
            // A fresh SelectionState resets isLoading to false. Only the Add effect is produced,
            // not the state itself.
            state = SelectionState(update)
            setEffect(SelectionEffect.Add(source, state))
        }
    }

    private fun addTag(tag: TagState) {
        // The limit comes from the package-named preferences under max_topic. With the default 20
        // and 19 tags held, active is 20, which is not over the limit, so the tag is added.
        val active = state.selections.count { it is TagState } + 1
        val maxTopics = context.getSharedPreferences(
                context.applicationContext.packageName,
                Context.MODE_PRIVATE)
            .getInt("max_topic", 20)
        if (active > maxTopics) {
            setEffect(SelectionEffect.Toast(context.getString(R.string.notice_max_topics)))
        } else {
            val update = state.selections + listOf(tag)
            state = SelectionState(update)
            setEffect(SelectionEffect.Add(tag, state))
        }
    }

    private fun removeIndex(item: Any, index: Int) {
        // Works on a copy, so the previous selections list stays as it was. The effect carries the
        // index the item held before removal.
        val update = state.selections.toMutableList()
        update.removeAt(index)
        state = SelectionState(update)
        setEffect(SelectionEffect.Remove(item, index, state))
    }

    private fun submitItems() {
        // With empty selections, nothing is sent and no effect is produced.
        val topicIDs = ArrayList<String>()
        val sourceIDs = ArrayList<String>()
        state.selections.forEach { item ->
            when(item) {
                is SourceState -> sourceIDs.add(item.id)
                is TagState -> topicIDs.add(item.id)
            }
        }

        // Sources go first; the tags follow once the sources are saved.
        if (sourceIDs.isNotEmpty()) {
            setState(state.copy(isLoading = true))
            // Any earlier source call is cancelled before the new task starts.
            sourceAPI.cancel()
            val task = ApiCallTask(sourceIDs, sourceAPI, { error: ApiError?, d: SubscriptionListResult? ->
                changeState(state.copy(isLoading = false))
                if(error != null) {
                    setEffect(SelectionEffect.Failed(error, state))
                } else if (d != null) {
                    if (topicIDs.isEmpty()) setEffect(SelectionEffect.Submitted) else submitTopics(topicIDs)
                    // Code 1 is posted after the tag submit has been started; the tag callback
                    // posts its own code 4.
                    EventBus.getDefault().post(EventMessage(1))
                }
            }, 2)
            // Each call gets a new single-thread executor. shutdown lets the queued task finish,
            // after which the thread ends.
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
        } else if (topicIDs.isNotEmpty()){
            submitTopics(topicIDs)
        }
    }

    /**
     * Sends tag ids the same way as sources and ends the chain, producing Submitted on success.
     */
    private fun submitTopics(topicIDs: ArrayList<String>) {
        if (topicIDs.isNotEmpty()) {
            setState(state.copy(isLoading = true))
            topicAPI.cancel()
            val task = ApiCallTask(topicIDs, topicAPI, { error: ApiError?, d: SubscriptionListResult? ->
                changeState(state.copy(isLoading = false))
                if(error != null) {
                    setEffect(SelectionEffect.Failed(error, state))
                } else if (d != null) {
                    setEffect(SelectionEffect.Submitted)
                    EventBus.getDefault().post(EventMessage(4))
                }
            }, 3)
            Executors.newSingleThreadExecutor().apply { execute(task); shutdown() }
        }
    }

    /**
     * Updates the held state without producing it; it is used where an effect follows instead.
     */
    private fun changeState(state: SelectionState) {
        this.state = state
    }

    private fun setEffect(effect: SelectionEffect) {
        produce(SelectionViewModel(effect = effect))
    }

    /**
     * Stores and produces the state. Effects go out separately through setEffect, with a null
     * state.
     */
    private fun setState(state: SelectionState) {
        this.state = state
        produce(SelectionViewModel(state = state))
    }
}
