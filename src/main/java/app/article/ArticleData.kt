/*
 * Alias under which app.article code names app.source.SourceItem as ArticleData.
 */
package app.article

typealias ArticleData = app.source.SourceItem
