package app.delete

import app.user.follow.UserFollowController

/**
 * Null profile means no current profile has been loaded yet.
 */
data class DeleteState(
  val profile: UserFollowController? = null,
  val isDeleting: Boolean = false
)
