/*
 * Makes SourcesResponse another name for SourceListResult, so both are the same type.
 */
package app.sources.model

typealias SourcesResponse = app.source.SourceListResult
