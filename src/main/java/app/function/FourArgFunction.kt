package app.function

import app.core.OutcomeMarker

/**
 * Four-argument function.
 */
interface FourArgFunction<in P1, in P2, in P3, in P4, out R> : OutcomeMarker<R> {
  /**
   * All four parameters are in-only and R out-only for variance.
   */
  operator fun invoke(first: P1, second: P2, third: P3, fourth: P4): R
}
