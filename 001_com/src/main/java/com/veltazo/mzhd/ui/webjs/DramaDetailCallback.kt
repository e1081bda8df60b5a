/*
 * Handles the SDK's drama lookup for a web page request. On success it stores the first drama in a
 * static field of DramaDetailActivity, reports success to the page and starts that activity for
 * result with the requested episode index. An empty result or an SDK error reports code -1 to the
 * page.
 */
package com.veltazo.mzhd.ui.webjs

import android.content.Intent
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.veltazo.mzhd.ui.fragment.DramaDetailActivity
import java.util.concurrent.atomic.AtomicReference

/**
 * 获取短剧的回调
 */
class DramaDetailCallback(private val zsInterface: ZsInterface,
                                           private val method: String,
                                           private val targetIndex: AtomicReference<Int?>) : IDJXService.IDJXDramaCallback {

    override fun onSuccess(dataList: MutableList<DJXDrama?>?, info: MutableMap<String, Any?>?,) {
        // A null list and an empty list are treated the same way.
        val list = if (dataList?.isNotEmpty() == true) dataList else null
        if (list != null) {
            val drama = list.first()
            // When the first element is null, nothing is sent to the page and no screen opens.
            if (drama != null) {
                // The drama is passed through a static field, not the intent, so
                // DramaDetailActivity reads it from there.
                DramaDetailActivity.outerDrama = drama
                zsInterface.postCallback(method, zsInterface.getCallbackBean(1, "", "成功跳转"))
                val intent = Intent(zsInterface.activity, DramaDetailActivity::class.java)
                // Throws if targetIndex is still null at this point.
                intent.putExtra("target_index", targetIndex.get()!!)
                zsInterface.activity.startActivityForResult(intent, 1001)
            }
        } else {
            zsInterface.postCallback(method, zsInterface.getCallbackBean(-1, "", "获取短剧失败，快去看看其它的吧"))
        }
    }

    override fun onError(code: Int, msg: String?) {
        // A null message is sent as the text "null", because of the string template.
        zsInterface.postCallback(method, zsInterface.getCallbackBean(-1, "", "${msg}"))
    }

}
