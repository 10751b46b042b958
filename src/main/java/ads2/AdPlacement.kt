/*
 * Pairs an ad unit identifier with an integer placement type.
 */
package ads2

data class AdPlacement(
  val type: Int,
  val unitId: String,
)
