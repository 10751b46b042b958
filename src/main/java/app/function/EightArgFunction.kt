/*
 * Declares no members of its own; type parameters A through H go unreferenced, and only R is
 * passed to OutcomeMarker.
 */
package app.function

import app.core.OutcomeMarker

interface EightArgFunction<A, B, C, D, E, F, G, H, R> : OutcomeMarker<R>
