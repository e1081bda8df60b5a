/*
 * Forwards each short-drama draw-stream callback to an optional wrapped listener and returns that
 * listener's custom view. With no wrapped listener, every callback does nothing and
 * createCustomView returns null. Because the class is open, subclasses can override single
 * callbacks and keep the forwarding for the rest.
 */
package com.veltazo.mzhd

import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener

/**
 * 短剧视频流播放监听：把播放器的回调转给传入的监听，未传入时什么也不做
 */
open class DefaultDrawListener(private val listener: IDJXDrawListener? = null) : IDJXDrawListener() {

    override fun onDJXPageChange(position: Int, map: Map<String, Any>?) {
        listener?.onDJXPageChange(position, map)
    }

    override fun onDJXVideoPlay(map: Map<String, Any>?) {
        listener?.onDJXVideoPlay(map)
    }

    override fun onDJXVideoPause(map: Map<String, Any>?) {
        listener?.onDJXVideoPause(map)
    }

    override fun onDJXVideoContinue(map: Map<String, Any>?) {
        listener?.onDJXVideoContinue(map)
    }

    override fun onDJXVideoOver(map: Map<String, Any>?) {
        listener?.onDJXVideoOver(map)
    }

    override fun createCustomView(container: ViewGroup?, map: Map<String, Any>?): View? {
        return listener?.createCustomView(container, map)
    }
}
