/*
 * Copies each download status update into ZsInterface's isFinish, curAppName and curProgress
 * fields, overwriting the previous update.
 */
package com.veltazo.mzhd.ui.webjs

import com.veltazo.mzhd.utils.DownloadService

/**
 * 应用下载监听器
 */
class DownloadProgressCallback(private val zsInterface: ZsInterface) : DownloadService.OnDownloadProgress {

    override fun onDownloadStatus(apkName: String, isEnd: Boolean, progress: String) {
        zsInterface.isFinish = isEnd
        zsInterface.curAppName = apkName
        zsInterface.curProgress = progress
    }

}
