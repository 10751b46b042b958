/*
 * Closed set of two outcomes: loaded or failed.
 */
package ui.state

sealed class Outcome {
    object Loaded : ui.state.Outcome()
    object Failed: ui.state.Outcome()
}
