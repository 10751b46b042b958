/*
 * Declares no members of its own; type parameters A through L go unreferenced, and only R is
 * passed to OutcomeMarker.
 */
package app.function

import app.core.OutcomeMarker

interface TwelveArgFunction<A, B, C, D, E, F, G, H, I, J, K, L, R> : OutcomeMarker<R>
