/*
 * Lets package article name app.source.SourceItem as ArticleData; same type.
 */
package article

typealias ArticleData = app.source.SourceItem
