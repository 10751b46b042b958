/*
 * Carries an optional state, an optional effect, or both; each defaults to null.
 */
package app.feed2

data class FeedEvent(val state: FeedState? = null, @JvmField val effect: FeedEffect? = null)
