/*
 * Shows a rendered ad view inside the FrameLayout held by the AtomicReference, replacing what the
 * container held before; a null view or a render error changes nothing.
 */
package com.veltazo.mzhd.ui2

import android.view.View
import android.widget.FrameLayout
import com.veltazo.mzhd.advert.OnInteractionAdListener
import java.util.concurrent.atomic.AtomicReference

/**
 * 自定义广告 加载监听器
 */
class DramaDrawAdListener(private val flDraw: AtomicReference<FrameLayout?>) : OnInteractionAdListener {

    /**
     * 加载成功
     */
    override fun onRenderSuccess(view: View?) {
        if (view != null) {
            try {
                // The old views are removed first so the container holds only this ad. If the
                // reference is cleared between the two get() calls, the add is skipped, and any
                // exception is swallowed.
                flDraw.get()?.removeAllViews()
                flDraw.get()?.addView(view)
            } catch (ex: Exception) {

            }
        }
    }

    /**
     * 加载失败
     */
    override fun onError() {

    }

}
