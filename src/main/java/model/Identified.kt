/*
 * Lets code in package model name entity.Identified simply as Identified.
 */
package model

typealias Identified = entity.Identified
