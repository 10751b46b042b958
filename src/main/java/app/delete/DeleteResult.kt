/*
 * One-off outcomes of the deletion flow, posted by DeletePresenter as effects.
 */
package app.delete

sealed class DeleteResult {
  object Completed : DeleteResult()
  object Cancelled : DeleteResult()
  object Dismissed : DeleteResult()
  data class Error(val message: String) : DeleteResult()
}
