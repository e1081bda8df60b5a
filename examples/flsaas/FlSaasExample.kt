/*
 * Exercises three parts of the fl.saas library under Robolectric. A reward-video place with two
 * waterfall sources and one SDK-bid source is stored in ConfigHelper, every source served by
 * DemoVideoAdapter, and AdViewVideoManager requests and shows it while each listener event is
 * printed. SPILoader then reads a service file of mixed lines, and a VisibilityLayout in a shown
 * window reports visibility as it moves half off screen and is removed.
 */
package flsaas

import android.app.Activity
import android.os.Looper
import android.view.ViewRootImpl
import android.widget.FrameLayout
import com.fl.saas.base.adapter.AdViewVideoAdapter
import com.fl.saas.base.base.builder.InnerVideoBuilder
import com.fl.saas.base.interfaces.AdViewVideoListener
import com.fl.saas.base.manager.AdViewVideoManager
import com.fl.saas.base.manager.manager.BuilderLoadManager
import com.fl.saas.base.rest.ConfigHelper
import com.fl.saas.base.type.AdType
import com.fl.saas.common.saas.bean.AdPlace
import com.fl.saas.common.saas.bean.AdSource
import com.fl.saas.common.util.SPILoader
import com.fl.saas.common.widget.VisibilityLayout
import com.fl.saas.config.exception.YdError
import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A stand-in ad network adapter: loads at once, shows as show -> reward -> complete -> close. */
class DemoVideoAdapter : AdViewVideoAdapter() {
    private var loaded = false
    /**
     * load calls onSuccess before it returns, so the request gets its result from this adapter at
     * once.
     */
    override fun load() { loaded = true; onSuccess(this) }
    override fun isVideoReady() = loaded
    override fun showVideoAd(activity: Activity?) {
        // Cleared first, so isVideoReady is false once showing starts and a second show needs a
        // new load.
        loaded = false
        // The whole play runs in this one call: show, a reward of 1.0, complete, then close.
        listener.onAdShow(); listener.onVideoReward(1.0); listener.onVideoCompleted(); listener.onAdClose()
    }
}

@RunWith(RobolectricTestRunner::class)
class FlSaasExample {
    /**
     * Every source uses advertiser id 1, the id the demo adapter is registered under below; the
     * two waterfall sources share hierarchy 1 and the bid source keeps 0.
     */
    private fun source(tag: String, price: Int, hierarchy: Int = 0) =
        AdSource().apply { mAdv_id = 1; mTagid = tag; this.price = price; adHierarchy = hierarchy }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("== reward video through AdViewVideoManager / BaseLoader / AdViewAdapter")
        BuilderLoadManager.registerAdapter(AdType.RewardVideo, 1, DemoVideoAdapter::class.java)
        val place = AdPlace().apply {
            place_id = "p-reward"; server_verify = true; api_timeout = 500
            adSources += source("waterfall-1", 10, 1)
            adSources += source("waterfall-2", 20, 1)
            adSources += source("sdk-bid", 30).apply { isSDKBidAd = true }
        }
        // Stored under the same key that the builder names below.
        ConfigHelper.getInstance().putConfig("reward-key", place)
        val manager = AdViewVideoManager()
        val builder = InnerVideoBuilder<Any>(activity).setKey("reward-key").setUserId("user-1").setCustomData("coins")
            .setCheckListener { reqId -> println("server-verified reward, req $reqId") }
            .setEventListener(object : AdViewVideoListener {
                override fun onVideoPrepared() = println("prepared: ecpm ${manager.ecpm}, slot ${manager.adInfo.tagId}")
                override fun onAdShow() = println("shown")
                override fun onAdClick(clickUrl: String?) = println("clicked $clickUrl")
                override fun onVideoCompleted() = println("completed")
                override fun onSkipVideo() = println("skipped")
                override fun onVideoReward(reward: Double) = println("rewarded $reward")
                override fun onAdClose() = println("closed")
                override fun onAdFailed(error: YdError?) = println("failed $error")
            })
        manager.request(builder)
        // Runs the main looper's queued work so any posted load callbacks have run before isReady
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        println("ready: ${manager.isReady}")
        manager.show()

        println("== SPILoader reading META-INF/services")
        val dir = Files.createTempDirectory("spi").toFile()
        val file = File(dir, "META-INF/services/" + Runnable::class.java.name)
        file.parentFile.mkdirs()
        // The file holds a comment line, a blank line, a name with a trailing comment, a name with
        // a hyphen and a repeat of the first name, so the printed list shows how loadSPINames
        // treats each kind.
        file.writeText("# adapters\ncom.example.CsjAdapter\n\ncom.example.GdtAdapter # gdt\ncom.example.Bad-Name\ncom.example.CsjAdapter\n")
        print(file.readText())
        // A null parent puts only the bootstrap loader above the temp folder, so service files on
        // the test's class path are not seen.
        println("-> " + SPILoader.loadSPINames(URLClassLoader(arrayOf(dir.toURI().toURL()), null), Runnable::class.java))

        println("== VisibilityLayout reporting visibility")
        val parent = FrameLayout(activity)
        activity.setContentView(parent)
        shadowOf(Looper.getMainLooper()).idle()
        (parent.rootView.parent as ViewRootImpl).dispatchAppVisibility(true) // the window is shown
        val layout = VisibilityLayout(activity)
        parent.addView(layout, FrameLayout.LayoutParams(200, 200))
        // Idles so the layout is attached at 200 by 200 before the listeners are set.
        shadowOf(Looper.getMainLooper()).idle()
        // Answers true only for a reported height of 200, printing the size when it does.
        layout.setOnValidVisibility { size -> (size.height == 200).also { if (it) println("valid visibility ${size.width}x${size.height}, predicate dropped") } }
        layout.setOnVisibilityChanged { visible -> println("visible (> 70% of the area): $visible") }
        // Moving up 100 of its 200 pixels puts the top half above the parent's top edge, so half
        // the area lies outside the parent.
        layout.translationY = -100f
        println("moved half off screen")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        parent.removeView(layout)
        println("removed; no more reports")
        // More looper time after removal shows whether any report still arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    }
}
