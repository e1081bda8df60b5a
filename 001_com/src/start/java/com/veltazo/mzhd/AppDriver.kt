package com.veltazo.mzhd

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Drives the app under Robolectric, its host here, as a user's device would: the main looper runs while answers arrive. */
object AppDriver {
    /** Runs the main looper (and its clock) at least once, then until [done] holds; answers of the backend arrive on OkHttp's threads. */
    fun runUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        // On timeout the loop stops and done() is checked one last time; false means the condition
        // never held.
        val end = System.currentTimeMillis() + timeoutMs
        do {
            // Advancing the looper clock by 50 ms also runs delayed posts that are due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (done()) return true
            // Gives OkHttp's threads time to post their answers before the next pass.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        return done()
    }

    /** The texts a user sees on the screen, top to bottom. */
    fun visibleTexts(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // A view that is not shown hides its whole subtree, so it is skipped without
            // descending.
            if (!v.isShown) return
            if (v is TextView && !v.text.isNullOrBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        return texts
    }

    /** Draws the activity's window into a PNG file. */
    fun savePng(activity: Activity, file: File) {
        val decor = activity.window.decorView
        // createBitmap throws on a zero size, which a window has before layout, so each side is at
        // least 1 px.
        val bitmap = Bitmap.createBitmap(decor.width.coerceAtLeast(1), decor.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
