package app.feed2

/** Topic search results arrive as a tag list. */
typealias ContentSearchCallback = TagsListHandler
