/*
 * Converts images between Bitmap, Base64 text and Drawable forms. The two suspend functions run
 * encoding or decoding in a new IO-dispatcher scope and await the result, so callers suspend
 * rather than block; the Drawable conversion runs synchronously on the caller's thread.
 */
package com.veltazo.mzhd.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.io.ByteArrayOutputStream

object BitmapConverter {

    /**
     * 将Bitmap转成字符串
     */
    suspend fun convertBitmap2String(
        bitmap: Bitmap,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,
        quality: Int = 100
    ): String {
        // DEFAULT flags insert line breaks into the Base64 text; convertString2Bitmap decodes with
        // the same flags.
        val defer: Deferred<String> = CoroutineScope(Dispatchers.IO).async {
            val byteArrayOutputStream = ByteArrayOutputStream()
            bitmap.compress(format, quality, byteArrayOutputStream)
            android.util.Base64.encodeToString(byteArrayOutputStream.toByteArray(), android.util.Base64.DEFAULT)
        }
        return defer.await()
    }

    /**
     * 将字符串转成bitmap
     */
    suspend fun convertString2Bitmap(bitmapStr: String): Bitmap {
        val defer = CoroutineScope(Dispatchers.IO).async {
            // Malformed Base64 throws here, and await rethrows it to the caller.
            val decodedBytes = android.util.Base64.decode(bitmapStr, android.util.Base64.DEFAULT)
            BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        }
        return defer.await()
    }

    /**
     * Drawable转化成Bitmap
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap? {
        try {
            // A BitmapDrawable yields its own bitmap, not a copy.
            return when (drawable) {
                is BitmapDrawable -> drawable.bitmap
                else -> {
                    // createBitmap throws when a size is zero or negative, as with the -1 a
                    // ColorDrawable reports, and the catch turns that into null.
                    val bitmap = Bitmap.createBitmap(
                        drawable.intrinsicWidth, drawable.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(bitmap)
                    // Without these bounds the drawable would draw at whatever bounds it already
                    // had.
                    drawable.setBounds(0, 0, canvas.width, canvas.height)
                    drawable.draw(canvas)
                    bitmap
                }
            }
        } catch (_: Exception) { }
        return null
    }
}
