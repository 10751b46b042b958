package app.function

import app.core.OutcomeMarker

/**
 * Two-argument function.
 */
interface TwoArgFunction<in P1, in P2, out R> : OutcomeMarker<R> {
  /**
   * P1 and P2 are in-only and R out-only, allowing variance-based substitution.
   */
  operator fun invoke(first: P1, second: P2): R
}
