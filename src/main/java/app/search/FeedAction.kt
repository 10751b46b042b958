/*
 * Defines the closed set of events a feed or search screen can emit as one sealed hierarchy, so a
 * `when` over FeedAction can be checked for exhaustiveness without an else branch. Events without
 * data are singleton objects, compared by identity. Events with data are data classes, compared
 * field by field. A few events without data are plain classes with hand-written equality. Many
 * properties use @JvmField so Java callers read them as public fields; the rest keep generated
 * getters.
 */
package app.search

import android.widget.ImageView
import app.feed3.FeedItemNode
import app.follow.TagState
import notification.NotificationSource
import app.user.follow.ProfileItemState
import app.user.viewmodel.SourceState
import ng.catchup.android.views.feed.actions.FeedActionType
import story.StoryItem

sealed class FeedAction {
    object Load : FeedAction()
    object Retry : FeedAction()
    object Dismiss : FeedAction()
    object Back : FeedAction()
    object Close : FeedAction()
    object Expand : FeedAction()
    /**
     * Start is a class, not an object, so each Start() is a new instance and two separate
     * instances are never equal; any code that compares or deduplicates actions sees every Start
     * as distinct.
     */
    class Start : FeedAction()
    object Pause : FeedAction()
    object Reload : FeedAction()
    /**
     * Like Start, Clear keeps identity equality, so each Clear() differs from every other.
     */
    class Clear : FeedAction()
    object Collapse : FeedAction()
    object Resume : FeedAction()
    object Stop : FeedAction()
    object Open : FeedAction()
    object Submit : FeedAction()
    object Refresh : FeedAction()

    data class Filter(val filter: Int) : FeedAction()
    /**
     * Equality includes the Float offset, so two scroll events with the same dx and dy but
     * slightly different offsets compare unequal.
     */
    data class ScrollChange(@JvmField val offset: Float, val dx: Int, val dy: Int) : FeedAction()

    data class TapOnCardTag(@JvmField val tag: TagState?) : FeedAction()
    data class TapOnCardSource(@JvmField val source: SourceState?) : FeedAction()
    data class TapOnCardAction(
        @JvmField
        val content: StoryItem?,
        @JvmField
        val action: FeedActionType?
    ) : FeedAction()

    data class TapOnCardOverflow(
        @JvmField
        val content: StoryItem?,
        val source: SourceState?
    ) : FeedAction()

    data class TapOnCardBody(@JvmField val content: StoryItem?) : FeedAction()
    /**
     * The ImageView takes part in the generated equals and hashCode, so two taps on the same story
     * compare equal only when their image views also compare equal.
     */
    data class TapOnCardImage(
        @JvmField
        val content: StoryItem?,
        val imageView: ImageView?
    ) : FeedAction()

    data class TapOnSectionMore(@JvmField val item: FeedItemNode?) : FeedAction()
    data class TapOnCardNotification(val notification: NotificationSource?) : FeedAction()
    data class TapOnCardNotificationAction(val notification: NotificationSource?) : FeedAction()
    data class ItemClick(val notification: NotificationSource?) : FeedAction()

    data class TapOnCardProfile(@JvmField val profile: ProfileItemState?) : FeedAction()
    data class TapOnCardProfileAction(@JvmField val profile: ProfileItemState?) : FeedAction()

    data class TapOnLink(val item: Any?) : FeedAction()
    data class TapOnFollow(@JvmField val item: Any?) : FeedAction()

    /**
     * Only viewHeight is a Java field; Java code reads the width through getViewWidth().
     */
    data class HeaderSize(val viewWidth: Int, @JvmField val viewHeight: Int) : FeedAction()
    data class SearchChanged(val text: String) : FeedAction()
    data class SearchNext(val text: String) : FeedAction()

    // The following actions always carry a null payload, so all instances of one type are equal.
    class AppendItem() : FeedAction() {
        /**
         * Equality checks the type alone, so any two AppendItem instances are equal.
         */
        override fun equals(other: Any?): Boolean = other is AppendItem
        /**
         * A constant hash keeps the equals/hashCode contract for type-only equality; the
         * payload-free classes below all share hash 0, and their equals still tells them apart by
         * type.
         */
        override fun hashCode(): Int = 0
        override fun toString(): String = "AppendItem(item=null)"
    }

    data class PrependItem(val item: Any?) : FeedAction()
    /**
     * Unlike PrependItem, the item here is non-null, so Kotlin callers cannot build a RemoveItem
     * holding null.
     */
    data class RemoveItem(val item: Any) : FeedAction()

    class AddProfile() : FeedAction() {
        override fun equals(other: Any?): Boolean = other is AddProfile
        override fun hashCode(): Int = 0
        override fun toString(): String = "AddProfile(profile=null)"
    }

    class AddSource() : FeedAction() {
        override fun equals(other: Any?): Boolean = other is AddSource
        override fun hashCode(): Int = 0
        override fun toString(): String = "AddSource(source=null)"
    }

    class RemoveSource() : FeedAction() {
        override fun equals(other: Any?): Boolean = other is RemoveSource
        override fun hashCode(): Int = 0
        override fun toString(): String = "RemoveSource(source=null)"
    }

    class AddContent() : FeedAction() {
        override fun equals(other: Any?): Boolean = other is AddContent
        override fun hashCode(): Int = 0
        override fun toString(): String = "AddContent(content=null)"
    }

    class RemoveContent() : FeedAction() {
        override fun equals(other: Any?): Boolean = other is RemoveContent
        override fun hashCode(): Int = 0
        override fun toString(): String = "RemoveContent(content=null)"
    }

    class AddTopic() : FeedAction() {
        override fun equals(other: Any?): Boolean = other is AddTopic
        override fun hashCode(): Int = 0
        override fun toString(): String = "AddTopic(topic=null)"
    }

    class RemoveTopic() : FeedAction() {
        override fun equals(other: Any?): Boolean = other is RemoveTopic
        override fun hashCode(): Int = 0
        override fun toString(): String = "RemoveTopic(topic=null)"
    }

    /**
     * Equality compares the lists element by element, so two selections holding equal nodes in the
     * same order are equal.
     */
    data class SelectionList(val items: List<FeedItemNode>) : FeedAction()
}
