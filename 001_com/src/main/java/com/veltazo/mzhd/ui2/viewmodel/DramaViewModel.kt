/*
 * Wraps drama-related network calls and a locally stored search history, and publishes results
 * through two LiveData fields. The like-state and report calls build a JSON body and send it
 * through RetrofitHelper.apiService inside baseHttp. The like count is read directly from DJXSdk
 * and written into a TextView passed in by the caller. Search history is a JSON list of strings
 * kept under one SpUtil key. Both addSearchHis and delSearchHis change that key and then call
 * getSearchHis, so observers of searchHisLD receive the updated list.
 */
package com.veltazo.mzhd.ui2.viewmodel

import android.app.Activity
import android.text.TextUtils
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.veltazo.mzhd.base.BaseViewModel
import com.veltazo.mzhd.bean.DramaFollowInfo
import com.veltazo.mzhd.http.CallbackListener
import com.veltazo.mzhd.http.RetrofitHelper
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.SpUtil
import com.veltazo.mzhd.utils.Utils
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class DramaViewModel : BaseViewModel() {
    /**
     * Holds the server's follow info after a like change. It is set to null when the response is
     * missing, when its code is not 2000, or when onFail runs.
     */
    val dramaZanLD = MutableLiveData<DramaFollowInfo>()
    /**
     * Holds the first 20 stored keywords at most, newest first. It is set to null when nothing is
     * stored or when the stored text cannot be parsed.
     */
    val searchHisLD = MutableLiveData<List<String>>()

    fun setDramaZanState(dramaId: String, state: Int) {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                val json = JSONObject()
                json.put("item_id", dramaId)
                json.put("platform", "csj")
                json.put("state", state)
                val bean = RetrofitHelper.apiService.setDramaZanState(getRequestBody(json.toString()))
                if (bean != null && bean.code == 2000) {
                    dramaZanLD.postValue(bean.data)
                } else {
                    dramaZanLD.postValue(null)
                }
                // The refresh event is posted after both branches, so listeners are told to
                // refresh even when the server rejected the like change.
                EventBus.getDefault().post(MessageEvent(201, "refresh_h5"))
            }

            override suspend fun onFail() {
                dramaZanLD.postValue(null)
            }
        })
    }

    fun setDramaZanNumber(dramaId: Int, tv_zan: TextView) {
        try {
            // Only one id is requested, so only the first returned drama is read. Exceptions
            // thrown while starting the request are swallowed, and onError leaves the TextView
            // unchanged.
            DJXSdk.service().requestDrama(listOf(dramaId.toLong()), object : IDJXService.IDJXDramaCallback {
                override fun onSuccess(dataList: List<DJXDrama?>, info: MutableMap<String?, Any?>) {
                    if (dataList.isNotEmpty()) {
                        tv_zan.text = Utils.setZanNumber(dataList[0]!!.favoriteCount)
                    } else {
                        tv_zan.text = "点赞"
                    }
                }

                override fun onError(code: Int, msg: String?) {}
            })
        } catch (_: Exception) {
        }
    }

    fun reportDramaTime(activity: Activity, reportJson: String) {
        // Time reports are sent only for logged-in users; for anyone else the call does nothing.
        if (AppUtils.isLogin(activity)) {
            baseHttp(object : CallbackListener {
                override suspend fun todo() {
                    RetrofitHelper.apiService.reportDramaTime(getRequestBody(reportJson))
                }
            })
        }
    }

    fun reportUnlock(dramaId: String) {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                val json = JSONObject()
                json.put("item_id", dramaId)
                json.put("platform", "csj")
                RetrofitHelper.apiService.reportUnlock(getRequestBody(json.toString()))
            }
        })
    }

    fun getSearchHis() {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                try {
                    if (TextUtils.isEmpty(SpUtil.getString("sp.search_his"))) {
                        searchHisLD.postValue(null)
                    } else {
                        val list = Gson().fromJson<MutableList<String>>(
                            SpUtil.getString("sp.search_his"),
                            object : TypeToken<List<String?>>() {}.type
                        )
                        if (list != null) {
                            // For example, a stored list of 25 keywords posts only its first 20,
                            // while a list of 20 or fewer is posted whole.
                            if (list.size > 20) searchHisLD.postValue(
                                list.subList(0, 20)
                            ) else searchHisLD.postValue(list)
                        } else searchHisLD.postValue(null)
                    }
                } catch (_: Exception) {
                    searchHisLD.postValue(null)
                }
            }

            override suspend fun onFail() {
                searchHisLD.postValue(null)
            }
        })
    }

    fun addSearchHis(keyWord: String) {
        baseHttp(object : CallbackListener {
            override suspend fun todo() {
                // When nothing is stored yet, the history starts as a one-element list holding
                // keyWord.
                if (TextUtils.isEmpty(SpUtil.getString("sp.search_his"))) {
                    val list: MutableList<String?> = ArrayList()
                    list.add(keyWord)
                    SpUtil.put("sp.search_his", Gson().toJson(list))
                } else {
                    val list = Gson().fromJson<MutableList<String>>(
                        SpUtil.getString("sp.search_his"),
                        object : TypeToken<List<String?>>() {}.type
                    )
                    // Removing an existing copy before inserting at index 0 moves a repeated
                    // keyword to the front instead of duplicating it, so [a, b, c] plus b gives
                    // [b, a, c]. The stored list itself is never trimmed; only getSearchHis caps
                    // what it posts at 20.
                    if (list.contains(keyWord)) list.remove(keyWord)
                    list.add(0, keyWord)
                    SpUtil.put("sp.search_his", Gson().toJson(list))
                }
                // Reloading after the write pushes the new list to searchHisLD.
                getSearchHis()
            }

            override suspend fun onFail() {
            }
        })
    }

    fun delSearchHis() {
        // With the key removed, the following getSearchHis posts null.
        SpUtil.removeKey("sp.search_his")
        getSearchHis()
    }
}
