/*
 * Saves bitmaps into the device photo gallery, captures a view as a bitmap, and Base64-encodes a
 * file. A URL save loads the image with Glide, then hands the bitmap to saveBitmapGallery, which
 * picks a route by Android version. Below Android 10 it writes a JPEG file under DCIM/Camera and
 * asks the media scanner to index it. From Android 10 on it inserts a pending MediaStore row and
 * streams PNG bytes into it. It then clears the pending flag so the image becomes visible.
 * getBitmapFileDir supplies the folder for both routes: an absolute path before Android 10 and a
 * relative path from then on.
 */
package com.veltazo.mzhd.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

object BitmapUtils {
    /**
     * 保存bitmap到本地
     */
    fun saveBmp2Gallery(mContext: Context, bmp: Bitmap) {

        // 首先保存图片
        val storePath = (Environment.getExternalStorageDirectory().toString() + File.separator
                + Environment.DIRECTORY_DCIM + File.separator + "Camera"
                + File.separator)

        val fileName = (System.currentTimeMillis().toString() + ".jpg")
        val file = File(storePath, fileName)
        val path = file.toString()
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(path)
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos)
        } catch (e: Exception) {
            e.stackTrace
        } finally {
            try {
                // Closing runs even when compress threw, so the stream is not left open.
                fos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        //把文件插入到系统图库
        MediaStore.Images.Media.insertImage(
            mContext.contentResolver,
            bmp,
            path,
            null
        )

        //保存图片后发送广播通知更新数据库
        val uri =
            Uri.fromFile(file)
        mContext.sendBroadcast(
            Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                uri
            )
        )

    }

    /**
     * Draws the view at its current size onto a new ARGB_8888 bitmap. If the view has zero width
     * or height, createBitmap throws and null is returned. If only draw fails, the bitmap is still
     * returned.
     */
    fun getViewBitmap(v: View): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            bitmap =
                Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)
            val c = Canvas(bitmap)
            v.draw(c)
        } catch (e: Exception) {
        }

        return bitmap
    }

    /**
     * 保存图片链接到相册
     */
    fun saveImageUrl(context: Context, url: String) {
        // Loading is asynchronous, so this returns before anything is saved. Only a successfully
        // loaded bitmap reaches onResourceReady and produces a message.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}
                    override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                    ) {
                        // The catch also covers an exception thrown by insertImage on the
                        // pre-Android 10 route.
                        try {
                            if (saveBitmapGallery(context, resource)) {
                                longToast(context,"保存成功")
                            } else {
                                longToast(context,"保存失败，请重试")
                            }
                        } catch (e: Exception) {
                            longToast(context,"保存失败，请重试")
                        }
                    }
                })
    }

    /**
     * 保存图片到相册
     */
    fun saveBitmapGallery(context: Context, bitmap: Bitmap) =
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // That route returns Unit, so the result is true whenever it returns without
                // throwing.
                saveBmp2Gallery(context, bitmap)
                true
            } else {
                // Returns false if the MediaStore insert yields null, the stream cannot be
                // written, or any step throws.
                saveImageToGalleryQ(context, bitmap)
            }


    /**
     * 保存图片到相册
     */
    private fun saveImageToGallery(context: Context, image: Bitmap): Boolean {
        val bitmapFileDir = getBitmapFileDir()
        val dir = File(bitmapFileDir)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val fileName = "image_" + System.currentTimeMillis() + ".jpg"
        val file = File(dir, fileName)
        return try {
            val fos = FileOutputStream(file)
            val isSuccess = image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            //保存图片后发送广播通知更新数据库
            val uri = Uri.fromFile(file)
            context.sendBroadcast(
                    Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                            uri
                    )
            )
            isSuccess
        } catch (e: Exception) {
            false
        }
    }

    /**
     * android sdk 29（Android 10）保存图片到相册
     */
    private fun saveImageToGalleryQ(context: Context, image: Bitmap): Boolean {
        val currentTimeMillis = System.currentTimeMillis()
        // The name and the date columns each read the clock separately. DATE_ADDED and
        // DATE_MODIFIED are in seconds, so 12345 ms is stored as 12.
        val fileName = "image_" + System.currentTimeMillis() + ".png"
        val contentValues = ContentValues()
        // On this route getBitmapFileDir returns the relative "Pictures/Camera/" form that
        // RELATIVE_PATH expects.
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, getBitmapFileDir())
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        contentValues.put(MediaStore.MediaColumns.DATE_ADDED, currentTimeMillis / 1000)
        contentValues.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTimeMillis / 1000)
        // IS_PENDING 1 hides the row from other apps while bytes are still being written.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val resolver: ContentResolver = context.contentResolver

        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (uri != null) {
//如果URI不是null， 更新contentValues，对于android 10清除IS_PENDING标记
            try {
                val outputStream: OutputStream? = resolver.openOutputStream(uri)
                // use closes the stream even when compress fails. A false compress returns early
                // and leaves the row pending.
                if (!outputStream.use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }) {
                    return false
                }
                // The values are cleared so that the update touches only the pending flag and the
                // expiry.
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentValues.putNull(MediaStore.MediaColumns.DATE_EXPIRES)
                resolver.update(uri, contentValues, null, null)
                return true
            } catch (e: Exception) {
            }
        }
        return false

    }

    fun getBitmapFileDir(): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Environment.getExternalStorageDirectory().absolutePath + File.separator +
                    "Camera" + File.separator
        } else {
            // DIRECTORY_PICTURES is the relative folder name, not an absolute path, to suit
            // MediaStore's RELATIVE_PATH.
            Environment.DIRECTORY_PICTURES + File.separator +
                    "Camera" + File.separator
        }
    }

    /**
     * Reads the whole file into a buffer sized by its length and encodes it with NO_WRAP, so the
     * result has no line breaks. Any exception, such as a missing file, yields an empty string.
     */
    fun encodeBase64File(path: String): String {
        try {
            val file = File(path)
            val inputFile = FileInputStream(file)
            val buffer = ByteArray(file.length().toInt())
            inputFile.read(buffer)
            inputFile.close()
            return Base64.encodeToString(buffer, Base64.NO_WRAP)
        } catch (e: Exception) {
            return ""
        }
    }
}
