/*
 * Alias letting the advertising package name ads.NativeAdHolder as AdInserter.
 */
package advertising

typealias AdInserter = ads.NativeAdHolder
