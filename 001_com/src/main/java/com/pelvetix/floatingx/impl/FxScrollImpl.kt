package com.pelvetix.floatingx.impl

import android.view.MotionEvent

import com.pelvetix.floatingx.listener.IFxScrollListener

/**
 * 监听器
 * - [eventIng] 当前接收到的触屏事件
 * - [down] 点击事件
 * - [up] 触屏事件抬起
 * - [dragIng] 拖动事件中
 */
public open class FxScrollImpl : IFxScrollListener {
  override fun eventIng(event: MotionEvent) {}

  override fun down() {}

  override fun up() {}

  override fun dragIng(event: MotionEvent, x: Float, y: Float) {}
}
