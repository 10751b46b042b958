/*
 * Declares an empty generic interface that has no members to implement.
 */
package app.core

interface OutcomeMarker<R>
