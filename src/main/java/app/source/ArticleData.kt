/*
 * Gives SourceItem a second name, ArticleData, in the same package.
 */
package app.source

typealias ArticleData = app.source.SourceItem
