/*
 * Declares no members of its own; type parameters A through K go unreferenced, and only R is
 * passed to OutcomeMarker.
 */
package app.function

import app.core.OutcomeMarker

interface ElevenArgFunction<A, B, C, D, E, F, G, H, I, J, K, R> : OutcomeMarker<R>
