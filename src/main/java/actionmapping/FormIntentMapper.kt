/*
 * Maps form actions to view states: Save and Submit both become Closed, Back becomes Failed, and
 * the photo actions carry their type and item along. Any other object, including non-Action
 * values, yields Dismissed.
 */
package actionmapping

import app.tags.contract.Action
import app.tags.contract.ViewState
import eventstream.ActionMapper

object FormIntentMapper :ActionMapper  {
    override fun invoke(action:Any) =
        when (action) {
            is Action.Load -> ViewState.Idle
            is Action.Back -> ViewState.Failed
            is Action.Save -> ViewState.Closed
            is Action.Submit -> ViewState.Closed
            is Action.SelectPhoto -> ViewState.SelectPhotoState(action.type)
            is Action.RemovePhoto -> ViewState.RemovePhotoState(action.type)
            is Action.UploadImage -> ViewState.UploadImageState(action.type, action.item)
            else -> ViewState.Dismissed
        }
}
