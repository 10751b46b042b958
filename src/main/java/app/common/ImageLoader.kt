/*
 * Wraps a Picasso instance that loads image paths into views, plus an optional LRU cache. picasso
 * must be assigned before any load. Reading imageCache throws while cache is null.
 */
package app.common

import android.widget.ImageView
import com.squareup.picasso.Callback
import com.squareup.picasso.LruCache
import com.squareup.picasso.Picasso

class ImageLoader {

    lateinit var picasso: Picasso

    var cache: LruCache? = null

    fun loadImage(path: String?, imageView: ImageView, callback: Callback?) {
        // A null path loads nothing, and the callback is never invoked.
        path?.let {
            picasso.load(it).into(imageView, callback)
        }
    }

    var imageCache: LruCache
        get() = cache!!
        set(value) {
            cache = value
        }

    fun load(path: String?, imageView: ImageView, callback: Callback?) = loadImage(path, imageView, callback)

}
