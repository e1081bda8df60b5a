/*
 * Passes the result of the image picker back to a web page through ZsInterface. The first picked
 * file is read as Base64 and sent with code 1. An empty result or a cancel sends code -1 with a
 * message.
 */
package com.veltazo.mzhd.ui.webjs

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.veltazo.mzhd.utils.BitmapUtils

/**
 * 选择图片的回调
 */
class ChoosePicCallback(private val zsInterface: ZsInterface,
                                     private val method: String) : OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>) {
        if (result.size > 0) {
            // Only the first item is used. Encoding and the success callback run on the
            // interface's handler, while the failure callbacks run at once on the calling thread.
            zsInterface.handler.post {
                val base64 = BitmapUtils.encodeBase64File(result[0].realPath)
                zsInterface.postCallback(method, zsInterface.getCallbackBean(1, base64, "返回图片Base64"))
            }
        } else {
            zsInterface.postCallback(method, zsInterface.getCallbackBean(-1, "", "获取图片失败"))
        }
    }

    override fun onCancel() {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(-1, "", "取消选择"))
    }

}
