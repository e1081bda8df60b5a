/*
 * Pull-to-refresh layout that steps aside for horizontal drags and asks an embedded X5 WebView
 * whether its page is scrolled. Interception tracks one gesture from ACTION_DOWN. Once a move
 * passes the touch slop mostly sideways, the rest of that gesture is left to the children.
 * canChildScrollUp searches the visible view tree for the WebView on every call and falls back to
 * the default child check when it finds none.
 */
package com.veltazo.mzhd.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tencent.smtt.sdk.WebView
import kotlin.math.abs

/**
 * 下拉刷新：
 * - 横向滑动（ViewPager、Banner等）时不拦截事件
 * - 内部是X5 WebView时按网页的滚动位置判断能否下拉刷新
 */
class MySwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var isDragHorizontal = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                isDragHorizontal = false
            }

            MotionEvent.ACTION_MOVE -> {
                if (isDragHorizontal) return false
                val distanceX = abs(ev.x - startX)
                val distanceY = abs(ev.y - startY)
                // With a slop of 24 px, a move of 30 px across and 10 px down marks the gesture
                // horizontal. A move of 30 px across and 40 px down does not.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    isDragHorizontal = true
                    return false
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragHorizontal = false
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun canChildScrollUp(): Boolean {
        val webView = findWebView(this)
        if (webView != null) {
            // Either the page's own scroll offset or the inner view being able to scroll up blocks
            // the refresh.
            return webView.webScrollY > 0 || (webView.view?.canScrollVertically(-1) ?: false)
        }
        return super.canChildScrollUp()
    }

    private fun findWebView(view: View): WebView? {
        if (view is WebView) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child.visibility != View.VISIBLE) continue
                val found = findWebView(child)
                if (found != null) return found
            }
        }
        return null
    }
}
