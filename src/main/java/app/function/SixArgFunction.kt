/*
 * Declares no members of its own; type parameters A through F go unreferenced, and only R is
 * passed to OutcomeMarker.
 */
package app.function

import app.core.OutcomeMarker

interface SixArgFunction<A, B, C, D, E, F, R> : OutcomeMarker<R>
