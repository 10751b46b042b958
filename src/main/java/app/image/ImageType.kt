/*
 * Picks the decode target size in ImageLoader: 480 for avatar, 720 otherwise.
 */
package app.image

enum class ImageType {
    avatar, background
}
