package app.function

import app.core.OutcomeMarker

/**
 * Three-argument action that produces no value.
 */
interface ThreeArgAction<in P1, in P2, in P3, out R> : OutcomeMarker<R> {
  /**
   * The parameters are typed Any?, so P1 to P3 constrain nothing here.
   */
  fun accept(first: Any?, second: Any?, third: Any?)
}
