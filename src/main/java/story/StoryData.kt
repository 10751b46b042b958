package story

import article.ArticleData
import content.ContentItem
import content.ContentMediaItem
import content.ContentReaction
import app.follow.FollowController
import app.tags.model.TagItem
import app.user.viewmodel.UserFollowViewModel

class StoryData(storyItem: ContentItem) {
	var title: String?
	var subtitle: String?
	var byline: String?
	var summary: String?
	var url: String?
	var imageUrl: String?
	var timestamp: Long
	var likeCount: Int
	var commentCount: Int
	var sourceInfo: UserFollowViewModel? = null
	var comments: List<ContentMediaItem>
	var flags: ContentReaction
	var links: List<FollowController>

	init {
		title = storyItem.id
		subtitle = storyItem.title
		byline = storyItem.summary
		summary = storyItem.body
		url = storyItem.url
		imageUrl = storyItem.permalink
		timestamp = storyItem.date
		likeCount = storyItem.likes
		commentCount = storyItem.comments
		// A null source leaves sourceInfo null instead of building a view model.
		sourceInfo = if (storyItem.source != null) UserFollowViewModel(storyItem.source) else null
		// Null collections become empty defaults, so readers never see null here.
		comments = storyItem.media ?: emptyList()
		flags = storyItem.reactions ?: ContentReaction()
		links = followItems(storyItem.tags)
	}

	private fun followItems(feedList: List<TagItem>?): List<FollowController> {
		// Null tags give an empty list. Every TagItem becomes a FollowController, in order.
		if (feedList == null) return emptyList()
		val items = ArrayList<FollowController>()
		val count = feedList.size
		var index = 0
		while (index < count) {
			items.add(FollowController(feedList[index]))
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
			if (dto == null) return null
			val links = ArrayList<TagItem>()
			val count = dto.links.size
			for (index in 0 until count) {
				val item = dto.links[index]
				// Links whose data is null are dropped, so the output may be shorter than
				// dto.links.
				val data = item.data as TagItem?
				if (data != null) {
					links.add(data)
				}
			}
			return ContentItem(
					dto.title ?: return null,
					dto.subtitle,
					dto.byline,
					dto.summary,
					dto.url,
					dto.imageUrl,
					dto.timestamp,
					dto.sourceInfo?.data as ArticleData?,
					links,
					dto.commentCount,
					dto.likeCount,
					dto.comments,
					dto.flags)
		}
	}
}
