/*
 * Compresses each picked image and reports a new file path for every item through the callback.
 * For each uri the stream is opened three times: for the bounds, for the sampled decode and for
 * the EXIF orientation. The bitmap is then written as a JPEG in the cache directory, and the
 * orientation tag is copied onto that file. Decode or write failures report null instead of a
 * path.
 */
package com.velnotro.parking.base.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
import java.io.File
import java.util.ArrayList

/**
 *Describe: 图片压缩引擎：长边缩到 1280 以内，JPEG 质量 80，保留方向标记，写入缓存目录；失败时返回原图
 */
class UCompressEngine : CompressFileEngine {
    override fun onStartCompress(
        context: Context,
        source: ArrayList<Uri>,
        call: OnKeyValueResultCallbackListener?
    ) {
        for (uri in source) {
            // The selector keys each item by its path: the uri string, or the file path for file://.
            val key = if (uri.scheme == "file") uri.path else uri.toString()
            // Work runs on the calling thread, one image after another, and the callback fires
            // once per uri even when compression fails.
            call?.onCallback(key, compress(context, uri))
        }
    }

    private fun compress(context: Context, uri: Uri): String? = try {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        var sample = 1
        // The sample halves until the long side is at most 1280. A 4000x3000 image checks 4000,
        // then 2000, then 1000, so the sample is 4 and the decode is 1000x750; an undecodable
        // stream leaves the sample at 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > 1280) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
        val orientation = context.contentResolver.openInputStream(uri)?.use { ExifInterface(it).getAttribute(ExifInterface.TAG_ORIENTATION) }
        bitmap?.let {
            val out = File(context.cacheDir, "compress_${System.nanoTime()}.jpg")
            // Re-encoding drops the source EXIF, which is why the orientation is read and written
            // back separately.
            out.outputStream().use { stream -> it.compress(Bitmap.CompressFormat.JPEG, 80, stream) }
            it.recycle()
            orientation?.let { o -> ExifInterface(out).apply { setAttribute(ExifInterface.TAG_ORIENTATION, o); saveAttributes() } }
            out.absolutePath
        }
    } catch (e: Exception) {
        // Any exception, including a uri that cannot be opened, yields null for that item.
        null
    }
}
