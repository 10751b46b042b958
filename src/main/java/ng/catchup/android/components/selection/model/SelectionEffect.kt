/*
 * Lists the one-off outcomes the selection model produces; most carry the resulting
 * SelectionState, and Remove also records the position the removed item held.
 */
package ng.catchup.android.components.selection.model

import app.network.ApiError

sealed class SelectionEffect {

    data class Toast(
        val message: String
    ) : SelectionEffect()

    data class Failed(
        val error: ApiError,
        val state: SelectionState
    ) : SelectionEffect()

    data class Add(
        val item: Any,
        val state: SelectionState
    ) : SelectionEffect()

    data class Remove(
        val item: Any,
        val index: Int,
        val state: SelectionState
    ) : SelectionEffect()

    data class Reset(
        val state: SelectionState
    ) : SelectionEffect()

    object Submitted : SelectionEffect()
}
