/*
 * Maps screen actions to view states. Change forwards its profile, the two count actions each
 * build a new state with no arguments, and anything unmatched yields Dismissed.
 */
package actionmapping

import app.tags.contract.Action
import app.tags.contract.ViewState
import eventstream.ActionMapper

object ScreenEffectMapper :ActionMapper  {
    override fun invoke(action:Any) =
        when(action){
            is Action.Back -> ViewState.Failed
            is Action.Change -> ViewState.Change(action.profile)
            is Action.FollowingCount -> ViewState.FollowingCount()
            is Action.FollowerCount -> ViewState.FollowerCount()

            is Action.Submit -> ViewState.Ready
            is Action.Open -> ViewState.Loading
            is Action.Close -> ViewState.Empty
            else -> ViewState.Dismissed
        }
}
