package com.veltazo.mzhd

import android.webkit.ValueCallback
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

/** Records every script the app evaluates in a page (quickCallJs answers); use with @Config(shadows = [PageScripts::class]). */
@Implements(WebView::class)
class PageScripts : ShadowWebView() {
    /**
     * Every script is recorded first, then handed on, so ShadowWebView's own
     * lastEvaluatedJavascript still works.
     */
    @Implementation
    override fun evaluateJavascript(script: String?, callback: ValueCallback<String>?) {
        all.add(script ?: "")
        super.evaluateJavascript(script, callback)
    }

    companion object {
        /**
         * Shared by every WebView and never cleared here, so tests read their answers under
         * callback names used only once.
         */
        val all = mutableListOf<String>()
        /**
         * The match is on the whole "javascript:name(" prefix, so a name that merely shares the
         * same start isn't picked up.
         */
        fun to(method: String) = all.filter { it.startsWith("javascript:$method(") }
    }
}
