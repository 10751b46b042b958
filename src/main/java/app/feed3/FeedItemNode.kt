package app.feed3

import nodes.BaseNode

class FeedItemNode(item: FeedItem): BaseNode<FeedItem>(
    item.id, item
) {
    val poll get() = item?.poll
    val video get() = item?.video
    val image get() = item?.image
    /**
     * Children without an image are skipped, so images can be shorter than children.
     */
    val images get() = item?.children?.mapNotNull {
       val n = it.image
       n
    }
    val text get() = item?.summary
    /** A header row's text (notification date headers). */
    val subtitle get() = item?.summary
    val type get() = item?.title
    override fun castModel(value: Any?) = value as? FeedItem
    /**
     * Both checks compare the mapped title, which holds the content type, or "unknown" when the
     * content type was null.
     */
    fun isSource() = type == "source"
    fun isTag() = type == "tag"

    /** The source this node shows, for source rows. */
    fun source() = video

    /** The topic this node shows, for tag rows. */
    fun tagNode() = image
    companion object
}
