/*
 * Alias exposing entity.Identified under the app.identified package.
 */
package app.identified

typealias Identified = entity.Identified
