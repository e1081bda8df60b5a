/*
 * Shows short or long toasts from any thread. On the main thread the toast shows at once;
 * otherwise it is posted to a main-looper Handler. A null context shows nothing.
 */
package com.veltazo.mzhd.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Toast：context.toast(msg) / toast(context, msg)，非主线程调用时切到主线程显示
 */
private fun showToast(context: Context?, msg: CharSequence?, duration: Int) {
    if (context == null) return
    val show = Runnable {
        try {
            Toast.makeText(context, msg, duration).show()
        } catch (e: Exception) {
        }
    }
    if (Looper.myLooper() == Looper.getMainLooper()) show.run() else Handler(Looper.getMainLooper()).post(show)
}

fun Context.toast(msg: CharSequence?) = showToast(this, msg, Toast.LENGTH_SHORT)

fun Context.longToast(msg: CharSequence?) = showToast(this, msg, Toast.LENGTH_LONG)

@JvmName("toastWithContext")
fun toast(context: Context?, msg: CharSequence?) = showToast(context, msg, Toast.LENGTH_SHORT)

@JvmName("longToastWithContext")
fun longToast(context: Context?, msg: CharSequence?) = showToast(context, msg, Toast.LENGTH_LONG)
