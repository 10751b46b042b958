package app.feed

/**
 * The feed a FeedController shows, by the index of its "feed" extra; the index is the feed type
 * HomeFeedPresenter loads (android.support.v4.media.FeedTypeIndexes). 0 to 2 load the home feed by its filter
 * (DeepLinkRouter opens 2 with a section's items preloaded); 3 the items, 4 likes, 5 saves,
 * 6 followers, 7 followings, 8 notifications.
 */
enum class FeedType {
    /**
     * FeedController sends the ordinal to the presenter, so adding or reordering entries changes
     * which feed an index opens.
     */
    HOME,
    HOME_FILTERED,
    SECTION,
    ITEMS,
    LIKES,
    SAVES,
    FOLLOWERS,
    FOLLOWINGS,
    NOTIFICATIONS
}
