/*
 * Declares no members of its own; type parameters A through E go unreferenced, and only R is
 * passed to OutcomeMarker.
 */
package app.function

import app.core.OutcomeMarker

interface FiveArgFunction<A, B, C, D, E, R> : OutcomeMarker<R>
