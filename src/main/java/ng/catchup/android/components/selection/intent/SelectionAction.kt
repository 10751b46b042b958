/*
 * Events the selection components send through IntentRelay; every case except Submit carries an
 * item.
 */
package ng.catchup.android.components.selection.intent

sealed class SelectionAction {

    data class Select(val item: Any) : SelectionAction()

    data class SelectionAdded(val item: Any) : SelectionAction()

    data class SelectionRemoved(val item: Any) : SelectionAction()

    object Submit : SelectionAction()
}
