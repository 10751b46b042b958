package actionmapping

import app.tags.contract.Action
import app.tags.contract.ViewState
import eventstream.ActionMapper

/**
 * Maps screen actions to view states. Any action not listed here falls through to Dismissed.
 */
object ScreenEffectMapper :ActionMapper  {
    override fun invoke(action:Any) =
        when(action){
            is Action.Back -> ViewState.Failed
            is Action.ClearProfile -> ViewState.ProfileCleared(action.profile)
            is Action.ResetFollowingCount -> ViewState.FollowingCountChanged()
            is Action.ResetFollowerCount -> ViewState.FollowerCountChanged()

            is Action.Submit -> ViewState.Ready
            is Action.Open -> ViewState.Loading
            is Action.Close -> ViewState.Empty
            else -> ViewState.Dismissed
        }
}
