/*
 * Lets code in package identity name entity.Identified simply as Identified.
 */
package identity

typealias Identified = entity.Identified
