package story

import content.ContentItem
import content.ContentMediaItem
import content.ContentReaction
import app.follow.TagState
import app.tags.model.TagItem
import app.user.viewmodel.SourceState

class StoryData(storyItem: ContentItem) {
	var id: String?
	var title: String?
	var summary: String?
	var body: String?
	var url: String?
	var permalink: String?
	var timestamp: Long
	var likeCount: Int
	var commentCount: Int
	var sourceInfo: SourceState? = null
	var media: List<ContentMediaItem>
	/**
	 * reactions is never null here, so StoryItem can set the liked and saved flags on it directly.
	 */
	var reactions: ContentReaction
	var tags: List<TagState>

	init {
		id = storyItem.id
		title = storyItem.title
		summary = storyItem.summary
		body = storyItem.body
		url = storyItem.url
		permalink = storyItem.permalink
		timestamp = storyItem.date
		likeCount = storyItem.likes
		commentCount = storyItem.comments
		// A null source stays null; media and reactions get an empty list and a new
		// ContentReaction instead.
		sourceInfo = if (storyItem.source != null) SourceState(storyItem.source) else null
		media = storyItem.media ?: emptyList()
		reactions = storyItem.reactions ?: ContentReaction()
		tags = followItems(storyItem.tags)
	}

	private fun followItems(tags: List<TagItem>?): List<TagState> {
		// Null tags give an empty list. Every TagItem becomes a TagState, in order.
		if (tags == null) return emptyList()
		val items = ArrayList<TagState>()
		val count = tags.size
		var index = 0
		while (index < count) {
			items.add(TagState(tags[index]))
			index++
		}
		return items
    }

	companion object StoryMapper {

		/** The item a feed node is built from. */
		@JvmStatic
		fun toContentItem(dto: StoryData?): ContentItem? = toDomain(dto)

		@JvmStatic
		fun toDomain(dto: StoryData?): ContentItem? {
			// A null dto gives null. A null id also gives null, through the elvis return inside
			// the constructor call, after the tag loop has run.
			if (dto == null) return null
			val tagItems = ArrayList<TagItem>()
			val count = dto.tags.size
			for (index in 0 until count) {
				val item = dto.tags[index]
				// Tags whose data is null are dropped, so the output may be shorter than
				// dto.tags.
				val data = item.data
				if (data != null) {
					tagItems.add(data)
				}
			}
			return ContentItem(
					dto.id ?: return null,
					dto.title,
					dto.summary,
					dto.body,
					dto.url,
					dto.permalink,
					dto.timestamp,
					dto.sourceInfo?.data,
					tagItems,
					dto.commentCount,
					dto.likeCount,
					dto.media,
					dto.reactions)
		}
	}
}
