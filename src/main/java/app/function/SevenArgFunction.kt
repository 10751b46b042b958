/*
 * Declares no members of its own; type parameters A through G go unreferenced, and only R is
 * passed to OutcomeMarker.
 */
package app.function

import app.core.OutcomeMarker

interface SevenArgFunction<A, B, C, D, E, F, G, R> : OutcomeMarker<R>
