/*
 * Gives empty bodies to the IFxProxyTagActivityLifecycle activity callbacks, so subclasses
 * override only the events they need and inherit no-ops for the rest.
 */
package com.pelvetix.floatingx.impl.lifecycle

import android.app.Activity
import android.os.Bundle

import com.pelvetix.floatingx.listener.IFxProxyTagActivityLifecycle

/**
 * 基础标记activity生命周期感知器
 * - 可重写所需的方法
 */
public open class FxTagActivityLifecycleImpl : IFxProxyTagActivityLifecycle {
  override fun onCreated(activity: Activity, savedInstanceState: Bundle?) {}

  override fun onStarted(activity: Activity) {}

  override fun onResumes(activity: Activity) {}

  override fun onPaused(activity: Activity) {}

  override fun onStopped(activity: Activity) {}

  /**
   * outState is nullable here, so overrides must handle null.
   */
  override fun onSaveInstanceState(activity: Activity, outState: Bundle?) {}

  override fun onDestroyed(activity: Activity) {}
}
