/*
 * Checks for and removes files: apkIsExist tests one path and may delete it, adApkIsExist builds
 * that path under the public xzlydownload directory, and deleteFile clears a tree recursively.
 */
package com.zalvelin.chanshike.utils

import android.os.Environment

import java.io.File

object FileUtils {


    /**
     * 判断apk是否存在，如果有需要删除
     */
    fun apkIsExist(apkPath: String, needDel: Boolean = false): Boolean {
        try {
            val file = File(apkPath)
            if (file.exists()) {
                // The delete result is ignored, so true means the file existed, not that it was
                // removed.
                if (needDel) file.delete()
                return true
            } else {
                return false
            }

        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 删除文件或文件夹
     */
    fun deleteFile(file: File, delFile: Boolean = false) {
        if (file.isDirectory) {
            val files = file.listFiles()
            files.forEach {
                deleteFile(it, delFile)
            }
            // Without delFile the directory tree stays and only plain files inside are removed.
            if (delFile) file.delete()
        } else {
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * 判断广告Apk是否存在，如果有需要删除
     */
    fun adApkIsExist(adApkName: String, needDel: Boolean = false): Boolean {
        return apkIsExist(Environment.getExternalStoragePublicDirectory("xzlydownload").path + File.separator + adApkName, needDel)
    }


}
