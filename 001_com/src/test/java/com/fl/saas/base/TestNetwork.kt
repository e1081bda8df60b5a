/*
 * Shared fixtures for the Robolectric ad tests: a fake reward-video adapter, a listener that logs
 * each callback as a string, builders for AdSource and AdPlace, and request(), which ties them
 * together. The adapter's loads list is static, so it persists between tests unless a test clears
 * it.
 */
package com.fl.saas.base

import android.app.Activity
import android.os.Looper
import com.fl.saas.base.adapter.AdViewVideoAdapter
import com.fl.saas.base.base.builder.InnerVideoBuilder
import com.fl.saas.base.interfaces.AdViewVideoCheckListener
import com.fl.saas.base.interfaces.AdViewVideoListener
import com.fl.saas.base.manager.AdViewVideoManager
import com.fl.saas.base.manager.manager.BuilderLoadManager
import com.fl.saas.base.rest.ConfigHelper
import com.fl.saas.base.type.AdType
import com.fl.saas.base.widget.ErrorInfo
import com.fl.saas.common.saas.bean.AdPlace
import com.fl.saas.common.saas.bean.AdSource
import com.fl.saas.config.exception.YdError
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Test ad network: tag "fail*" fails to load with code 4000 + price, "silent*" never answers, others load. */
class TestVideoAdapter : AdViewVideoAdapter() {
    /**
     * Set only by a successful load and cleared by showVideoAd, so isVideoReady turns false after
     * one show.
     */
    private var ready = false
    override fun load() {
        loads += adSource.mTagid
        // The error code carries the price, so price 3 gives 4003. This lets a test tell which
        // source's failure reached the listener.
        if (adSource.mTagid.startsWith("fail")) onFailed(this, ErrorInfo(4000 + adSource.price, 0, "no fill"))
        else if (!adSource.mTagid.startsWith("silent")) { ready = true; onSuccess(this) }
    }
    override fun isVideoReady() = ready
    override fun showVideoAd(activity: Activity?) {
        ready = false
        // The three callbacks go straight to the manager's listener, in show, reward, close order,
        // with a reward of 1.0.
        listener.onAdShow(); listener.onVideoReward(1.0); listener.onAdClose()
    }
    /**
     * Shared by every instance and never cleared here. It keeps each tag in the order load was
     * called.
     */
    companion object { val loads = mutableListOf<String>() }
}

class Events : AdViewVideoListener, AdViewVideoCheckListener {
    val log = mutableListOf<String>()
    override fun onVideoPrepared() { log += "prepared" }
    override fun onAdShow() { log += "show" }
    override fun onAdClick(clickUrl: String?) { log += "click" }
    override fun onVideoCompleted() { log += "completed" }
    override fun onSkipVideo() { log += "skip" }
    override fun onVideoReward(reward: Double) { log += "reward" }
    override fun onAdClose() { log += "close" }
    override fun onAdFailed(error: YdError) { log += "failed ${error.code}" }
    override fun onVideoCheckReward(reqId: String) { log += "checked $reqId" }
}

/**
 * mAdv_id 1 matches the network id that request() registers TestVideoAdapter under. hierarchy is
 * the waterfall layer and defaults to 0.
 */
fun source(tag: String, price: Int = 1, hierarchy: Int = 0, setup: AdSource.() -> Unit = {}) =
    AdSource().apply { mAdv_id = 1; mTagid = tag; this.price = price; adHierarchy = hierarchy; setup() }

/**
 * A random place id keeps the configs stored by separate calls apart in the shared ConfigHelper.
 */
fun place(vararg sources: AdSource, setup: AdPlace.() -> Unit = {}) =
    AdPlace().apply { place_id = UUID.randomUUID().toString(); api_timeout = 1000; adSources += sources; setup() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Requests a reward video for [place] (as its config) on a new manager and runs the main looper. */
fun request(place: AdPlace, events: Events = Events(), manager: AdViewVideoManager = AdViewVideoManager(),
            userId: String? = null, key: String = place.place_id): AdViewVideoManager {
    // The registration is repeated on every call, because the place's sources all use network id
    // 1.
    BuilderLoadManager.registerAdapter(AdType.RewardVideo, 1, TestVideoAdapter::class.java)
    ConfigHelper.getInstance().putConfig(place.place_id, place)
    manager.request(InnerVideoBuilder<Any>(RuntimeEnvironment.getApplication()).setKey(key)
        .setUserId(userId).setEventListener(events).setCheckListener(events))
    // The main looper does not run posted work on its own. This runs the tasks due now but not
    // delayed ones, which is why the timeout tests advance the clock themselves.
    idle()
    return manager
}
