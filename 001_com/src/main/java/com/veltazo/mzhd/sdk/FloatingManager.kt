/*
 * Shows or hides a floating window through FloatingX's global control, catching any exception so
 * callers never see a failure.
 */
package com.veltazo.mzhd.sdk

import com.pelvetix.floatingx.FloatingX
import com.veltazo.mzhd.MyApp

object FloatingManager {
    fun showAdFloating() {
        try {
            // A null current activity throws here, and the catch below only prints it.
            FloatingX.control().show(MyApp.curActivity!!)
        } catch (e : Exception) {
            e.printStackTrace()
        }
    }

    fun dissAdFloating() {
        try {
            FloatingX.control().hide()
        } catch (e : Exception) {
        }
    }
}
