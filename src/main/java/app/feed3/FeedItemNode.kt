package app.feed3

import nodes.BaseNode

class FeedItemNode(item: FeedItem): BaseNode<FeedItem>(
    item.id, item
) {
    val story get() = item?.story
    val source get() = item?.source
    val tag get() = item?.tag
    /**
     * Children without a tag are skipped, so tags can be shorter than children.
     */
    val tags get() = item?.children?.mapNotNull {
       it.tag
    }
    val text get() = item?.title
    /** A header row's text (notification date headers). */
    val subtitle get() = item?.title
    val type get() = item?.type
    override fun castModel(value: Any?) = value as? FeedItem
    /**
     * Both checks compare the mapped type, which holds the content type, or "unknown" when the
     * content type was null.
     */
    fun isSource() = type == "source"
    fun isTag() = type == "tag"

    /** The source this node shows, for source rows. */
    fun source() = source

    /** The topic this node shows, for tag rows. */
    fun tagNode() = tag
    companion object
}
