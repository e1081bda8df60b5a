/*
 * Reports a share outcome through ZsInterface.postCallback under the stored method name: code 1 on
 * success, 2 on cancel, and 3 with the throwable's message on failure. That message becomes the
 * text "null" when absent, and the start callback sends nothing.
 */
package com.veltazo.mzhd.ui.webjs

import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA

/**
 * 分享到第三方平台
 */
class SharePlatformListener(private val zsInterface: ZsInterface, private val method: String) : UMShareListener {

    /**
     * 分享成功
     */
    override fun onResult(platform: SHARE_MEDIA?) {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(1, "", "分享成功"))
    }

    /**
     * 分享取消
     */
    override fun onCancel(platform: SHARE_MEDIA?) {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(2, "", "取消分享"))
    }

    /**
     * 分享失败
     */
    override fun onError(platform: SHARE_MEDIA?, t: Throwable?) {
        zsInterface.postCallback(method, zsInterface.getCallbackBean(3, "", "${t?.message}"))
    }

    override fun onStart(platform: SHARE_MEDIA?) {

    }

}
