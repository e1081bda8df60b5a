/*
 * Downloads an APK through the system DownloadManager into the public external directory
 * "xzlydownload" under mApkName, reports percent progress to a listener, and starts installation
 * when the download succeeds. startDownloadApk registers the completion receiver, enqueues the
 * request and starts polling: QueryRunnable calls queryState every 800 ms, queryState posts byte
 * counts to mHandler, and mHandler turns them into a percent string for the listener. isFinish is
 * the shared flag that ends polling; it is set to true on failure or success and back to false by
 * each progress message. startDownloadApk must run first, because queryState and the receiver
 * dereference mDownloadManager.
 */
package com.veltazo.mzhd.utils

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Message

import java.io.File

class DownloadService(val mActivity: Activity, val mApkName: String) {

    interface OnDownloadProgress {
        fun onDownloadStatus(apkName: String, isFinish: Boolean, progress: String)
    }

    private var mDownloadManager: DownloadManager? = null
    private var mDownloadId: Long = 0
    var onDownloadProgress: OnDownloadProgress? = null

    /**
     * Starts as true. Only startDownloadApk and progress messages set it to false, and polling
     * continues only while it stays false.
     */
    var isFinish: Boolean = true
    private var percent: String? = null

    /**
     * 查询已下载数据大小和总大小
     */
    fun queryState() {
        val query = DownloadManager.Query().setFilterById(mDownloadId)
        val cursor = mDownloadManager!!.query(query)
        if (cursor == null) {
            isFinish = true
            toast(mActivity, "下载失败")
        } else {
            if (cursor.moveToFirst()) {
                val downloadBytes =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val downloadSize =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))

                val message = Message.obtain()
                // Progress is sent only once the total size is known, so the handler always
                // divides by a positive total.
                if (downloadSize > 0) {
                    message.what = 1001
                    message.arg1 = downloadBytes
                    message.arg2 = downloadSize
                    mHandler.sendMessage(message)
                }
            } else {
                isFinish = true
                toast(mActivity, "下载失败")
            }
            if (!cursor.isClosed) {
                cursor.close()
            }
        }
    }

    private val mQueryProgressRunnable = QueryRunnable()

    inner class QueryRunnable : Runnable {
        override fun run() {
            queryState()
            // The runnable schedules itself again after 800 ms, and the chain ends once queryState
            // or the receiver sets isFinish to true.
            if (!isFinish) mHandler.postDelayed(mQueryProgressRunnable, 800)
        }
    }

    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1001 -> {
                    isFinish = false
                    // For example, 512 of 2048 bytes gives 512 * 1.0 / 2048 * 100 = 25.0, which is
                    // truncated to "25".
                    percent = (msg.arg1 * 1.0 / msg.arg2 * 100).toInt().toString()
                    onDownloadProgress!!.onDownloadStatus(mApkName, isFinish, percent!!)
                }
            }
        }
    }

    private fun initReceiver() {
        val completeFilter = IntentFilter()
        completeFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        mActivity.registerReceiver(mDownloadCompleteReceiver, completeFilter)
    }

    fun startDownloadApk(apkUrl: String?, listener: OnDownloadProgress?) {
        initReceiver()
        onDownloadProgress = listener
        isFinish = false
        mDownloadManager = mActivity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(apkUrl))
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)
            .setTitle("掌上赚")
            .setDestinationInExternalPublicDir("xzlydownload", mApkName)
        try {
            // The returned id is what both queryState and the completion receiver filter by, and
            // startQuery posts the first poll only when it is non-zero.
            mDownloadId = mDownloadManager!!.enqueue(request)
            startQuery()
        } catch (e: IllegalArgumentException) {
            isFinish = true
            toast(mActivity, "下载失败")
        }
    }

    private fun startQuery() {
        if (mDownloadId != 0L) {
            mHandler.post(mQueryProgressRunnable)
        }
    }

    private fun stopQuery() {
        mHandler.removeCallbacks(mQueryProgressRunnable)
    }

    fun removeDownload() {
        if (mDownloadManager != null)
            mDownloadManager!!.remove(mDownloadId)
    }

    fun stopDownload() {
        // Any exception from removing callbacks or unregistering is caught and ignored, so calling
        // this more than once does not throw.
        try {
            stopQuery()
            if (mDownloadCompleteReceiver != null)
                mActivity.unregisterReceiver(mDownloadCompleteReceiver)
        } catch (e: Exception) {

        }
    }

    private val mDownloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == action) {
                val downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)
                //检查下载状态
                val query = DownloadManager.Query()
                query.setFilterById(downloadApkId)
                //条件过滤
                val c = mDownloadManager!!.query(query)
                if (c != null && c.moveToFirst()) {
                    val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        // The pending polls are cancelled and this receiver is unregistered before
                        // the listener is told "100", so no later poll can overwrite the final
                        // state.
                        stopDownload()
                        isFinish = true
                        onDownloadProgress!!.onDownloadStatus(mApkName, isFinish, "100")
                        //下载完成安装APK
                        val apkPath =
                            Environment.getExternalStoragePublicDirectory("xzlydownload").path + File.separator + mApkName
                        Utils.installApkByGuide(mActivity, apkPath)
                    }
                }
                if (c != null && !c.isClosed) {
                    c.close()
                }
            }
        }
    }

}
