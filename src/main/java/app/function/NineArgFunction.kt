package app.function

import app.core.OutcomeMarker

/**
 * Declares no invoke; it only carries nine argument types and result R.
 */
interface NineArgFunction<A, B, C, D, E, F, G, H, I, R> : OutcomeMarker<R>
