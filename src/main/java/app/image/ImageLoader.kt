/*
 * Decodes an image from a file path or a content Uri into a downscaled Bitmap, and wraps that
 * decode in a Runnable that reports the result. loadBitmap makes two passes: it first reads only
 * the dimensions, then decodes with a sample size derived from targetSize. andThen decodes the
 * payload given at construction and compresses a successful result to PNG bytes. targetSize
 * depends on ImageType and can be changed before the job runs.
 */
package app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import java.io.InputStream
import ng.catchup.android.R

class ImageLoader(
    @JvmField val context: Context, type: ImageType, @JvmField val payload: Any) {

    /**
     * Starts at 480 for avatar and 720 for every other type; it is read only when loadBitmap runs.
     */
    @JvmField
    var targetSize = if (type == ImageType.avatar) 480 else 720

    fun loadBitmap(source: Any?): Bitmap? {
        var bitmap: Bitmap? = null
        var istream: InputStream? = null

        try {
            val options = BitmapFactory.Options()

            options.inJustDecodeBounds = true

            if (source is String) {
                BitmapFactory.decodeFile(source, options)
            } else if (source is Uri) {
                istream = context.contentResolver.openInputStream(source)
                BitmapFactory.decodeStream(istream, null, options)
            } else {
                return null
            }

            // Integer division, so 3000x2000 with a targetSize of 720 gives 4 and 2, and the
            // smaller value, 2, is used. An image smaller than targetSize gives 0, which
            // BitmapFactory treats as 1.
            val sampleByWidth = options.outWidth / targetSize
            val sampleByHeight = options.outHeight / targetSize
            val sampleSize = Math.min(sampleByWidth, sampleByHeight)

            options.inJustDecodeBounds = false
            options.inSampleSize = sampleSize
            options.inPurgeable = true

            if (source is String) {
                bitmap = BitmapFactory.decodeFile(source, options)
            } else if (source is Uri) {
                // The bounds pass has consumed the stream, so it is closed and the Uri is opened
                // again for the real decode.
                istream?.close()
                istream = context.contentResolver.openInputStream(source)
                bitmap = BitmapFactory.decodeStream(istream, null, options)
            }
        } catch (e: Exception) {
        } finally {
            // The stream is closed here so that it is released when the decode throws and also
            // when it succeeds.
            try {
                istream?.close()
            } catch (e: Exception) {
                // ignored
            }
        }

        return bitmap
    }

    /**
     * A job that decodes the payload and hands the result to [callback]: (null, bitmap, PNG bytes),
     * or (error text, null, null) when the image can't be read.
     */
    fun andThen(callback: (String?, Bitmap?, ByteArray?) -> Unit): Runnable = Runnable {
        // This is null for an unsupported payload type, for a failed decode, and for any exception
        // caught in loadBitmap.
        val bitmap = loadBitmap(payload)
        if (bitmap == null) {
            callback(context.getString(R.string.looks_like_something_is_not_working), null, null)
        } else {
            val stream = java.io.ByteArrayOutputStream()
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
            callback(null, bitmap, stream.toByteArray())
        }
    }
}
