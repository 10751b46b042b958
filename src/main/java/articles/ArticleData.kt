/*
 * Lets package articles name app.source.SourceItem as ArticleData; same type.
 */
package articles

typealias ArticleData = app.source.SourceItem
