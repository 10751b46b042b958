/*
 * Turns input widget actions into view states tagged with the input id.
 */
package actionmapping

import app.tags.contract.ViewState
import eventstream.ActionMapper
import ng.catchup.android.components.input.intent.InputAction

object InputActionMapper :ActionMapper  {
    override fun invoke(action:Any) =
        when (action) {
            is InputAction.Next -> ViewState.InputNext(action.id, action.actionId)
            is InputAction.Changed -> ViewState.InputChanged(action.id, action.text)
            is InputAction.Cleared -> ViewState.InputChanged(action.id, "")
            else -> ViewState.Dismissed
        }
}
