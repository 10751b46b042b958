/*
 * Closed set of one-off signals for the feed screen, so a when over them can be exhaustive; the
 * objects carry no data, while Subscriptions carries the nodes that the subscription mappers build
 * and emit.
 */
package app.feed2

import android.graphics.Point
import app.feed3.FeedItemNode

sealed class FeedEffect {
    data class UpdateHeader(@JvmField val header: Any) : FeedEffect()
    data class UpdateIndex(val index: Int) : FeedEffect()
    data class HeaderSize(val value: Point) : FeedEffect()
    data class Progress(val progress: Boolean) : FeedEffect()
    object Loading : FeedEffect()
    object Done : FeedEffect()
    object Retry : FeedEffect()
    object Clear : FeedEffect()
    object ScrollToTop : FeedEffect()
    data class Error(val message: String) : FeedEffect()
    data class Subscriptions(val subscriptions: List<FeedItemNode>) : FeedEffect()
}
