package app.function

import app.core.OutcomeMarker

/**
 * Single-argument function.
 */
interface OneArgFunction<in P1, out R> : OutcomeMarker<R> {
  /**
   * Contravariant in P1 and covariant in R, so implementations substitute more widely.
   */
  operator fun invoke(first: P1): R
}
