/*
 * Declares no members of its own; type parameters A through J go unreferenced, and only R is
 * passed to OutcomeMarker.
 */
package app.function

import app.core.OutcomeMarker

interface TenArgFunction<A, B, C, D, E, F, G, H, I, J, R> : OutcomeMarker<R>
