package app.feed2

/** Source search results arrive as a source list. */
typealias SourceSearchCallback = SourcesListHandler
