package app.function

import app.core.OutcomeMarker

/**
 * Supplier with no arguments.
 */
interface NoArgFunction<R> : OutcomeMarker<R> {
  /**
   * Called with no arguments; each call yields a value of type R.
   */
  operator fun invoke(): R
}
