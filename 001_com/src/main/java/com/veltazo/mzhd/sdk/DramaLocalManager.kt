/*
 * Tracks drama playback state for the app in one singleton: daily watch time, per-user unlocked
 * episodes, play and page-stay timers, and like and favorite flags. Persistent data lives in
 * SpUtil as comma-separated strings keyed by user id and drama id. The home and detail timers
 * follow the same order: a start call, then any number of pause and continue pairs, then a report
 * call that sends the elapsed time and zeroes the timer. Reports go either to an X5WebView through
 * AppUtils.postCallback or to DramaViewModel. Every method swallows exceptions, so a failure just
 * skips the step.
 */
package com.veltazo.mzhd.sdk

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXOthers
import com.veltazo.mzhd.ui2.viewmodel.DramaViewModel
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.DateUtils
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.x5.X5WebView
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

object DramaLocalManager {
    var homeDramaIndex = "1"
    var homeCurId = ""

    //页面的停留时间
    private var drawStartTime = 0L
    private var detailStartTime = 0L

    //首页微剧播放
    var homePlayTime = 0L
    var homePausePoint = 0L
    var homePauseTime = 0L

    //详情页整剧播放
    var detailDramaIndex = ""
    var detailCurId = ""
    var detailPlayTime = 0L
    var detailPausePoint = 0L
    var detailPauseTime = 0L

    public var startTime: Long = 0
    public var FREE_EPISODE = 10
    /**
     * Read by addUnlockNumber as the length of a slide unlock. For example, unlocking from episode
     * 4 with the value 3 covers episodes 4, 5 and 6.
     */
    public var LOCK_SET = 3//每次剧解锁的集数


    fun starTime() {
        startTime = System.currentTimeMillis()
    }

    //累加当天的观看时长
    fun addTime() {
        try {
            // The storage key starts with the day string, so each day's total accumulates under
            // its own key. The added amount is the time since the last starTime call, because
            // startTime is not cleared here.
            var day = DateUtils.transTimeLongToString(System.currentTimeMillis())
            var watchTime = SpUtil.getLong(day + "sp.drama.watch.time", 0)
            SpUtil.put(day + "sp.drama.watch.time", System.currentTimeMillis() - startTime + watchTime!!)
        } catch (e: Exception) {
        }
    }
    //解锁当前集数，保存在本地
    fun addUnlockNumber(dramaId: Long, isSlip: Boolean, number: Int) {
        // The stored value is a comma-separated list of episode numbers for this user and drama.
        var unlocked = SpUtil.getString(SpUtil.getString("sp.user.id") + "_" + dramaId + "_unlock")
        if (isSlip) {
            var list = StringBuilder(unlocked)
            for (i in number..number + LOCK_SET - 1) {
                // Matching is by whole tokens after the split, so 1 does not match an existing 12.
                // With 1,2 stored and number 4, the saved value becomes 1,2,4,5,6.
                if (!unlocked!!.split(",").contains("" + i)) {
                    list.append("," + i)
                }
            }
            SpUtil.put(SpUtil.getString("sp.user.id") + "_" + dramaId + "_unlock", list.toString())
        } else {
            // Appends a single episode only when it is not already listed.
            if (!unlocked!!.split(",").contains("" + number)) {
                SpUtil.put(SpUtil.getString("sp.user.id") + "_" + dramaId + "_unlock", "$unlocked,$number")
            }
        }
    }
    //判断当前集数是否解锁
    fun isUnlock(dramaId: Long, number: Int): Boolean {
        var unlocked = SpUtil.getString(SpUtil.getString("sp.user.id") + "_" + dramaId + "_unlock")
        if (!TextUtils.isEmpty(unlocked)) {
            if (unlocked!!.split(",").contains("" + number)) {
                return true
            }
        }
        return false
    }

    //开始播放当前集数
    fun homeDramaPlayTime(playId: String, index: String) {
        // Opening a new episode resets the accumulated pause time. It does not reset
        // homePausePoint.
        homeCurId = playId
        homeDramaIndex = index
        homePlayTime = System.currentTimeMillis()
        homePauseTime = 0L
        Log.e("****home", "首页开始")
    }

    //暂停计时
    fun homeDramaPause() {
        homePausePoint = System.currentTimeMillis()
    }

    //继续计时，累加暂停时长
    fun homeDramaContinue() {
        // homeDramaPause must run first so that homePausePoint holds the moment of the pause. A
        // pause from 10000 ms to 13000 ms adds 3000 ms.
        homePauseTime = System.currentTimeMillis() - homePausePoint + homePauseTime
    }

    //上报当前集数的播放时长
    fun homeDramaChangeReport(webView: X5WebView, reportId: String) {
        try {
            // The report is skipped unless a start was recorded and the caller names the episode
            // that is currently timed.
            if (homePlayTime > 0 && reportId == homeCurId) {
                // Pause time is subtracted from wall time. For example, 60000 ms since the start
                // minus 5000 ms paused gives 55000 ms, which is sent as located.
                var time = System.currentTimeMillis() - homePlayTime - homePauseTime
                if (time > 0) {
                    var json = JSONObject()
                    json.put("id", homeCurId)
                    json.put("adPlatform", "csj")
                    json.put("setNum", homeDramaIndex)
                    json.put("located", time)
                    // The timers are cleared before posting, so a second report without a new
                    // start returns early.
                    homePlayTime = 0L
                    homePauseTime = 0L
                    homePausePoint = 0L
                    AppUtils.postCallback(webView, "reportTime", 1, json.toString(), "report")
                }
            }
        } catch (e: Exception) {
        }
    }

    //开始播放整剧集数
    fun detailDramaPlayTime(playId: String, index: String) {
        detailCurId = playId
        detailDramaIndex = index
        detailPlayTime = System.currentTimeMillis()
        detailPauseTime = 0L
    }

    //暂停计时
    fun detailDramaPause() {
        detailPausePoint = System.currentTimeMillis()
    }

    //继续计时，累加暂停时长
    fun detailDramaContinue() {
        detailPauseTime = System.currentTimeMillis() - detailPausePoint + detailPauseTime
    }

    //上报当前集数的播放时长
    fun detailDramaChangeReport(webView: X5WebView) {
        try {
            // Unlike the home report, this one has no episode id check.
            if (detailPlayTime > 0) {
                var time = System.currentTimeMillis() - detailPlayTime - detailPauseTime
                if (time > 0) {
                    var json = JSONObject()
                    json.put("id", detailCurId)
                    json.put("adPlatform", "csj")
                    json.put("setNum", detailDramaIndex)
                    json.put("located", time)
                    detailPlayTime = 0L
                    detailPauseTime = 0L
                    detailPausePoint = 0L
                    AppUtils.postCallback(webView, "reportTime", 1, json.toString(), "report")
                }
            }
        } catch (e: Exception) {
        }
    }

    fun setDrawStartTime() {
        drawStartTime = System.currentTimeMillis()
    }

    fun reportDrawTime(activity: Activity, playId: String, index: String) {
        try {
            if (drawStartTime > 0) {
                var watchTime = System.currentTimeMillis() - drawStartTime
                if (watchTime > 0) {
                    var json = JSONObject()
                    json.put("item_id", playId)
                    json.put("platform", "csj")
                    // If index is not numeric, toInt throws. The exception is caught, nothing is
                    // sent, and drawStartTime stays set.
                    json.put("set_num", index.toInt())
                    json.put("located", watchTime)
                    drawStartTime = 0L
                    // A new DramaViewModel is created for each report.
                    DramaViewModel().reportDramaTime(activity,json.toString())
                }
            }
        } catch (e: Exception) {
        }
    }


    fun setDetailStartTime() {
        detailStartTime = System.currentTimeMillis()
    }

    fun reportDetailTime(activity: Activity, playId: String, index: String) {
        try {
            if (detailStartTime > 0) {
                var watchTime = System.currentTimeMillis() - detailStartTime
                if (watchTime > 0) {
                    var json = JSONObject()
                    json.put("item_id", playId)
                    json.put("platform", "csj")
                    json.put("set_num", index.toInt())
                    json.put("located", watchTime)
                    // Cleared only once the JSON is built, so a failed parse keeps the page timer
                    // running for the next report.
                    detailStartTime = 0L
                    DramaViewModel().reportDramaTime(activity,json.toString())
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Called with isClick false, this only reads local state: it returns true when the drama and
     * this episode index are both stored as liked. Called with isClick true, it computes the
     * toggled state, asks DJXSdk to apply it and returns that requested state before the SDK
     * answers. The login check gets isClick too, and a false result makes the method return false.
     */
    fun setLikeStatus(activity: Activity, dramaId: String, index: Int, isClick: Boolean = false): Boolean {
        var flag = false
        try {
            val loginFlag = AppUtils.isLogin(activity, isClick)
            if (loginFlag) {
                var likedIds = SpUtil.getString(AppUtils.getUserId() + "_sp.drama_like")
                if (isClick) {
                    // True means like. The result is false only when the drama id is listed and
                    // this index is listed for that drama.
                    flag = if (likedIds!!.length > 0) {
                        !(likedIds!!.split(",").contains(dramaId) && SpUtil.getString(AppUtils.getUserId() + "_" + dramaId + "_sp.drama_like_index")!!.split(",").contains("$index"))
                    } else {
                        true
                    }
                    DJXSdk.service().likeEpisode(
                        dramaId.toLong(), index, flag,
                        object : IDJXService.IDJXCallback<Any> {
                            override fun onSuccess(p0: Any?, p1: DJXOthers?) {
                                setDramaLikeIndex(dramaId, index, flag)
                                if (flag) {
                                    // Entries are stored as id followed by a comma.
                                    likedIds = "$likedIds$dramaId,"
                                    DramaViewModel().setDramaZanState(dramaId,1)
                                } else {
                                    // A comma is prepended so every entry is wrapped in commas.
                                    // For example, a,b, becomes ,a,b,; replacing ,a, with a comma
                                    // gives ,b,, and substring(1) gives b,.
                                    likedIds = ",$likedIds".replace(",$dramaId,", ",").substring(1)
                                }
                                SpUtil.put(AppUtils.getUserId() + "_sp.drama_like", likedIds)
                            }

                            // On error the local lists stay unchanged, though the caller already
                            // has the toggled flag.
                            override fun onError(p0: Int, p1: String?) {
                            }
                        })
                } else {
                    if (likedIds!!.length > 0) {
                        if (likedIds!!.split(",").contains(dramaId)) {
                            var set = SpUtil.getString(AppUtils.getUserId() + "_" + dramaId + "_sp.drama_like_index")
                            flag = if (set!!.split(",").contains(index.toString())) true else false
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return flag
    }

    /**
     * Keeps the liked episode indexes per drama in the same trailing-comma format. It is called
     * from the like callback after the SDK succeeds.
     */
    fun setDramaLikeIndex(dramaId: String, index: Int, isLike: Boolean) {
        try {
            var set = SpUtil.getString(AppUtils.getUserId() + "_" + dramaId + "_sp.drama_like_index")
            if (isLike) {
                set = "$set$index,"
            } else {
                // contains is a substring test, but the replace removes only an exact
                // comma-wrapped token. A stored 12, with index 1 therefore passes the test and
                // stays unchanged.
                if (set!!.contains("$index")) {
                    set = ",$set".replace(",$index,", ",").substring(1)
                }
            }
            SpUtil.put(AppUtils.getUserId() + "_" + dramaId + "_sp.drama_like_index", set)
        } catch (e: Exception) {
        }
    }

    /**
     * Works like setFavorStatus's like counterpart but at drama level with no episode index. It
     * returns the requested state when clicked, or whether the drama is stored as a favorite
     * otherwise.
     */
    fun setFavorStatus(activity: Activity, dramaId: String, isClick: Boolean = false): Boolean {
        var flag = false
        try {
            val loginFlag = AppUtils.isLogin(activity, isClick)
            if (loginFlag) {
                var favoredIds = SpUtil.getString(AppUtils.getUserId() + "_sp.drama_favor")
                if (isClick) {
                    flag = if (favoredIds!!.length > 0) {
                        !favoredIds!!.split(",").contains(dramaId)
                    } else {
                        true
                    }
                    DJXSdk.service().favorDrama(
                        dramaId.toLong(), flag,
                        object : IDJXService.IDJXCallback<Any> {
                            override fun onSuccess(p0: Any?, p1: DJXOthers?) {
                                if (flag) {
                                    favoredIds = "$favoredIds$dramaId,"
                                } else {
                                    favoredIds = ",$favoredIds".replace(",$dramaId,", ",").substring(1)
                                }
                                SpUtil.put(AppUtils.getUserId() + "_sp.drama_favor", favoredIds)
                                // Sent only after the SDK reports success, with event code 401 and
                                // the refresh-favorites text.
                                EventBus.getDefault().post(MessageEvent(401,"刷新收藏列表"))
                            }

                            override fun onError(p0: Int, p1: String?) {
                            }
                        })
                } else {
                    if (favoredIds!!.length > 0) {
                        if (favoredIds!!.split(",").contains(dramaId)) {
                            flag = true
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return flag
    }

}
