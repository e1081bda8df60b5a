package com.veltazo.mzhd

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.veltazo.mzhd.sdk.DPHolder
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.utils.FastClickUtil
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Test kit for the drama jobs: a logged-in user, taps, views by text, the SDK account's favourites. */
object DramaKit {
    init {
        // the drama SDK starts once per JVM, from the first app's ad-SDK start: that test may have ended before its callback ran
        DPHolder.instance.init(MyApp.getInstance())
    }

    /** A user signed in through the app's login against the backend stand-in, with the app's drama settings
     *  (pages and the bridge of other tests set these process-wide values). */
    fun login() {
        // These settings are process-wide, so each login sets them again rather than trusting
        // whatever an earlier test left behind.
        DramaLocalManager.FREE_EPISODE = 10
        DramaLocalManager.LOCK_SET = 3
        MyApp.dramaDrawInterval = 3
        MyApp.dramaBannerInterval = 120
        TestBackend.login()
        idle()
    }

    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A tap by a user who doesn't tap twice within FastClickUtil's 500 ms (its clock restarts with each test). */
    fun tap(v: View) {
        // Zero makes the next click count as the first one.
        FastClickUtil::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        v.performClick()
        idle()
    }

    /** The first TextView under [root] whose text starts with [prefix]. */
    fun text(root: View, prefix: String): TextView? {
        if (root is TextView && root.text.startsWith(prefix)) return root
        // Depth-first in child order, so the first match in layout order wins.
        if (root is ViewGroup) for (i in 0 until root.childCount) text(root.getChildAt(i), prefix)?.let { return it }
        return null
    }

    fun drama(id: Long): DJXDrama {
        var d: DJXDrama? = null
        // The result is read right after the call, so this relies on the callback running before
        // requestDrama returns; onError leaves d null and the !! throws.
        DJXSdk.service().requestDrama(listOf(id), object : IDJXService.IDJXDramaCallback {
            override fun onError(code: Int, msg: String?) {}
            override fun onSuccess(list: List<DJXDrama>, extra: Map<String, Any>) { d = list.firstOrNull() }
        })
        return d!!
    }

    /** The SDK account's favourites (most recent first). */
    fun favorites(): List<Long> {
        val out = ArrayList<Long>()
        // Only page 1 of 100 is read, so larger lists come back cut short.
        DJXSdk.service().getFavorList(1, 100, object : IDJXService.IDJXDramaCallback {
            override fun onError(code: Int, msg: String?) {}
            override fun onSuccess(list: List<DJXDrama>, extra: Map<String, Any>) { list.mapTo(out) { it.id } }
        })
        return out
    }

    /** Sets the SDK account's favourites to exactly [ids] (the stand-in keeps them for the whole JVM). */
    fun setFavorites(ids: List<Long>) {
        val none = object : IDJXService.IDJXCallback<Any> {
            override fun onError(code: Int, msg: String?) {}
            override fun onSuccess(data: Any?, others: com.bytedance.sdk.djx.model.DJXOthers?) {}
        }
        // Removes every current favourite first so that exactly [ids] remain.
        favorites().forEach { DJXSdk.service().favorDrama(it, false, none) }
        // Added in reverse because the list is most recent first: for [1, 2], 2 goes in first,
        // then 1, and favorites() returns [1, 2].
        ids.reversed().forEach { DJXSdk.service().favorDrama(it, true, none) }
    }
}
