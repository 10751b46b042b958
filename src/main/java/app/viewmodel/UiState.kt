/*
 * Holds mutable UI state, in which loading starts as false.
 */
package app.viewmodel

class UiState {
    var loading = false
}
