/*
 * Emitted model; DeletePresenter fills either state or effect, never both.
 */
package app.delete

data class DeleteViewModel(
  val state: DeleteState? = null,
  val effect: DeleteResult? = null
)
