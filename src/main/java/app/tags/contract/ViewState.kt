/*
 * Declares the view states of the tag contract as one sealed hierarchy. Plain states are singleton
 * objects, and states that carry an image type, input, count change or profile are data classes
 * compared by value.
 */
package app.tags.contract

import app.image.ImageType
import app.user.follow.ProfileItemState

sealed class ViewState {
    
    object Idle : ViewState()
    
    object Ready: ViewState()
    
    object Loading : ViewState()
    
    object Empty : ViewState()

    object Failed : ViewState()

    object Closed : ViewState()

    object Dismissed: ViewState()
    
    data class SelectPhotoState(val type: ImageType) : ViewState()
    
    /**
     * The item may be null, as Action.UploadImage carries it.
     */
    data class UploadImageState(val type: ImageType, val item: Any?) : ViewState()
    
    /**
     * The id is nullable, so input may arrive without a view id.
     */
    data class InputChanged(val id: Int?, val text: String) : ViewState()
    
    data class InputNext(val id: Int?, val actionId: Int) : ViewState()
    
    data class RemovePhotoState(val type: ImageType) : ViewState()
    
    data class FollowerCount(val delta: Int = 0): ViewState()
    
    data class FollowingCount(val delta: Int = 0): ViewState()
    
    /**
     * The profile is a var, so it can be reassigned after creation, and that changes the result of
     * equals and hashCode.
     */
    data class Change(var profile: ProfileItemState) : ViewState()
        
}
