/*
 * Holds one story's StoryData as app state keyed by the item's id. Card views get ready-to-show
 * text from it, along with actions that change the like and save state. setLiked and setSaved edit
 * the StoryData and then call notifyChanged.
 */
package story

import android.app.Activity
import ads.Ads
import content.ContentItem
import content.ContentMediaItem
import app.links.DeepLinkRouter
import android.net.Uri
import app.state.AppState
import app.user.viewmodel.SourceState
import kotlin.math.max

class StoryItem(sourceItem: ContentItem) : AppState<StoryData>(sourceItem.id, StoryData(sourceItem)) {

	override fun cast(value: Any?): StoryData? {
		return value as? StoryData
	}

	val displayText: String
		get() {
			val storyData = data
			// Falls back to body when summary is missing or blank.
			var text = storyData?.summary?.trim() ?: ""
			if (text.isEmpty()) text = storyData?.body?.trim() ?: ""
			val excludedChars = charArrayOf(' ', '\n', '\r', '\t')

			text = text.trim()
			val sb = StringBuilder()
			var cp: Char
			val len = text.length
			var i = 0
			// Each run of spaces, newlines, returns or tabs becomes a single space, so "a\n\t b"
			// gives "a b".
			while (i < len) {
				cp = text[i]
				if (excludedChars.contains(cp)) {
					sb.append(' ')
					i++
					while (i < len - 1 && excludedChars.contains(text[i])) {
						i++
					}
					continue
				}
				sb.append(cp)
				i++
			}
			return sb.toString().trim()
		}

	val displayTitle: String
		get() {
			return data?.title?.trim() ?: ""
		}

	val sourceInfo: SourceState?
		get() {
			val storyData = data
			return storyData?.sourceInfo
		}

	/** The story's data, as the card views name it. */
	val storyData: StoryData? get() = data

	fun setLiked(liked: Boolean) {
		val story = data
		if (story != null) {
			story.reactions.liked = liked
			// Unliking at zero keeps the count at 0 instead of letting it go negative.
			story.likeCount = if (liked) (story.likeCount + 1) else (max(0, story.likeCount - 1))
			notifyChanged()
		}
	}

	fun setSaved(saved: Boolean) {
		val story = data
		story?.reactions?.saved = saved
		notifyChanged()
	}

	fun isValidItem(item: ContentMediaItem): Boolean {
		// A media item counts as valid when it has a URL and its width and height are both 0 or
		// both above 200; 300 by 150 is rejected.
		return (!item.url.isNullOrEmpty()
				&& (
					(item.width == 0 && item.height == 0)
						|| (item.width > 200 && item.height > 200)
					))
	}

	fun showInterstitial(activity: Activity) {
		val data = data
		if (data != null) {
			val adProvider = Ads.inters
			adProvider.showInterstitial(activity, {
				val storyURL: String? = data.url
				if (storyURL != null) {
					val rootAccount = shared.Globals.currentUser?.data
					var userId = rootAccount?.id ?: ""
					// The user id is added as a query parameter, joined with & when the URL
					// already has a ?. So "a?x=1" with id 42 becomes "a?x=1&user=42"; with no id
					// nothing is added.
					userId = if (userId.isNotEmpty()) (if (storyURL.contains("?")) "&" else "?") + "user=$userId" else ""
					DeepLinkRouter.buildCustomTabsIntent(activity).launchUrl(activity, Uri.parse("$storyURL$userId"))
				}
			})
		}
	}
}
