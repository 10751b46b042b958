package android.support.v4.media

/**
 * The feed types a "feed" argument can name, by index. HomeFeedPresenter reads the type:
 * 3 items, 4 likes, 5 saves, 6 followers, 7 followings, 8 notifications.
 */
object FeedTypeIndexes {
    /**
     * Builds a new array on every call, so callers may change it.
     */
    @JvmStatic
    fun all(): IntArray = intArrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8)
}
