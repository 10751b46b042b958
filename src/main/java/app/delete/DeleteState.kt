/*
 * Screen state: the loaded profile, if any, and whether deletion is running.
 */
package app.delete

import app.user.follow.ProfileItemState

data class DeleteState(
  val profile: ProfileItemState? = null,
  val isDeleting: Boolean = false
)
