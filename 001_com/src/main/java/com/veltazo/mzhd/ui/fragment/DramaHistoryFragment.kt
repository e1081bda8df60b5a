/*
 * Shows the user's followed dramas in a three-column grid, with paging, multi-select deletion and
 * opening a drama's detail screen. The host activity must be a MainWebViewAct, because fetching,
 * deleting, progress dialogs and follow-status lookups are all delegated to it. setFollowDramaList
 * takes the list JSON, parses it and passes the items to loadMoreResult, which pages them into the
 * adapter. The page counter, the refresh flag on MyApp and needFreshDrawFollow are the shared
 * state linking a deletion to the later reload and to re-querying the current drama's follow
 * status.
 */
package com.veltazo.mzhd.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.google.gson.Gson
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.adapter.DramaHistoryAdapter
import com.veltazo.mzhd.base.BaseFragment
import com.veltazo.mzhd.bean.DramaFollowData
import com.veltazo.mzhd.bean.DramaFollowInfo
import com.veltazo.mzhd.ui.MainWebViewAct
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.toast
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import kotlinx.android.synthetic.main.fragment_drama_history.*
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONObject

class DramaHistoryFragment : BaseFragment() {
    /**
     * Next page to request, starting at 1; loadMoreResult advances it after each accepted result
     * and reloadData resets it.
     */
    var page = 1
    /**
     * Also marks the end of paging: a result with fewer items than this means no further page is
     * loaded.
     */
    var pageSize = 120
    /**
     * Set by cancelList when the deleted items include MyApp.drawCurDramaId, then cleared in
     * setFollowDramaList once that drama's follow status has been re-queried.
     */
    var needFreshDrawFollow = false
    override fun setLayoutId(): Int = R.layout.fragment_drama_history
    var adapter = DramaHistoryAdapter(
        ArrayList(),
    )

    override fun initView() {
        rv_history.layoutManager = GridLayoutManager(context, 3)
        rv_history.adapter = adapter
    }

    override fun initData() {
        adapter.setOnItemClickListener { _, _, position ->
            if (FastClickUtil.isFastClick()) {
                return@setOnItemClickListener
            }

            try {
                // Fetches the full drama by the item's spid. On success the first drama is handed
                // to DramaDetailActivity through its static fields, so they are set before the
                // activity is started.
                DJXSdk.service().requestDrama(
                    listOf(adapter.getItem(position)!!.spid.toLong()),
                    object : IDJXService.IDJXDramaCallback {
                        override fun onSuccess(data: List<DJXDrama?>?, extra: Map<String?, Any?>?) {
                            if (data?.isNotEmpty() == true) {
                                data.first()?.let { drama ->
                                    DramaDetailActivity.outerDrama = drama
                                    DramaDetailActivity.enterFrom =
                                        DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_HISTORY
                                    startActivityForResult(
                                        Intent(
                                            context,
                                            DramaDetailActivity::class.java
                                        ),
                                        1001
                                    )
                                }
                            }
                        }

                        override fun onError(code: Int, msg: String?) {
                            toast(context, "短剧获取失败，请重试！")
                        }
                    })
            } catch (e: Exception) {
                // Catches synchronous failures the callback never sees, such as a null item or an
                // spid that cannot be parsed as a number.
                toast(context, "短剧获取失败，请重试！")
            }
        }

        adapter.setListener(object : DramaHistoryAdapter.OnSelectChangeListener {
            // Statuses 1 and 2 both enable deletion, and 2 also switches the label to
            // deselect-all. Any other status disables the delete button and greys it out.
            override fun OnSelectStatus(status: Int) {
                if (status == 1) {
                    tv_select.text = "全选"
                    tv_delete.setClickable(true)
                    tv_delete.setTextColor(Color.parseColor("#333333"))
                } else if (status == 2) {
                    tv_select.text = "取消全选"
                    tv_delete.setClickable(true)
                    tv_delete.setTextColor(Color.parseColor("#333333"))
                } else {
                    tv_select.text = "全选"
                    tv_delete.setClickable(false)
                    tv_delete.setTextColor(Color.parseColor("#A6A5A5"))
                }
            }
        })

        tv_watch.setOnClickListener {
            // Posts event code 112 on EventBus instead of switching tabs itself.
            EventBus.getDefault().post(MessageEvent(112, "jumptab"))
        }

        tv_select.setOnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            adapter.setAllSelect()
        }

        tv_delete.setOnClickListener {
            if (FastClickUtil.isFastClick()) {
                return@setOnClickListener
            }
            cancelList()
        }
    }

    fun getHistoryList() {
        (activity as MainWebViewAct).getFollowList(page, pageSize)
    }

    override fun onResume() {
        super.onResume()
        try {
            // A pending refresh flag, which cancelList sets, triggers a full reload from page 1.
            // Otherwise the current items are just rebound.
            if (MyApp.isNeedRefreshFollowList) {
                //取消追剧之后，返回当前界面，刷新追剧列表
                needRequest()
            } else {
                if (adapter != null && adapter.data != null) {
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (e: Exception) {
        }

    }

    private fun loadMoreResult(data: MutableList<DramaFollowInfo>) {
        try {
            // An empty first page clears the list and shows the empty view. Otherwise page 1
            // replaces the data, later pages append, and the page advances. Example: page 1 with
            // 50 items moves to page 2 and calls loadMoreEnd, since 50 < 120. With 120 items it
            // calls loadMoreComplete so another page can load.
            if (data.isNullOrEmpty() && page == 1) {
                adapter.setNewInstance(null)
                ll_empty.visibility = View.VISIBLE
            } else {
                ll_empty.visibility = View.GONE
                if (page == 1) {
                    adapter.setNewInstance(data)
                } else {
                    adapter.addData(data)
                }
                page += 1
                if (data!!.size < pageSize) {
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        } catch (e: Exception) {
            // On an exception, only a first-page load falls back to the empty state; later pages
            // keep what is already shown.
            if (page == 1) {
                if (adapter != null) {
                    adapter.setNewInstance(null)
                    ll_empty.visibility = View.VISIBLE
                }
            }
        }
    }

    fun reloadData() {
        // Resetting page before fetching makes the next result replace the list instead of
        // appending to it.
        page = 1
        adapter.clearData()
        getHistoryList()
    }

    fun setFollowDramaList(listJson: String) {
        try {
            // A null body or null data list throws here and lands in the catch, which shows the
            // empty state for page 1 and still dismisses the dialog.
            var listData = Gson().fromJson(listJson, DramaFollowData::class.java)
            loadMoreResult(listData!!.data!!)
            exitEditFollow()
            (activity as MainWebViewAct).dismissProgressDialog()
            // Runs only after a successful parse, so the status re-query waits until the list
            // reflects the deletion.
            if (needFreshDrawFollow) {
                //刷新剧单当前剧的追剧收藏状态
                needFreshDrawFollow = false
                (activity as MainWebViewAct).getZanCollectStatus(MyApp.drawCurDramaId)
            }
        } catch (e: Exception) {
            if (page == 1) {
                if (adapter != null) {
                    adapter.setNewInstance(null)
                    ll_empty.visibility = View.VISIBLE
                }
            }
            (activity as MainWebViewAct).dismissProgressDialog()
        }
    }

    fun needRequest() {
        try {
            // Reloads only while the refresh flag is set, so calls from onResume and from the
            // delayed post in cancelList are both guarded by the same check.
            if (MyApp.isNeedRefreshFollowList) {
                //取消追剧之后，返回当前界面，刷新追剧列表
                MyApp.needRefreshFollowList = false
                reloadData()
            }
        } catch (e: Exception) {
        }
    }

    fun enterEditFollow() {
        try {
            // Edit mode is kept in two places, the adapter and the visibility of the edit bar;
            // exitEditFollow reverses both.
            if (adapter != null) {
                adapter.setIsEdit(true)
            }
            ll_edit.visibility = View.VISIBLE
        } catch (e: Exception) {
        }
    }

    fun exitEditFollow() {
        try {
            if (adapter != null) {
                adapter.setIsEdit(false)
            }
            ll_edit.visibility = View.GONE
        } catch (e: Exception) {
        }
    }

    private fun cancelList() {
        try {
            (activity as MainWebViewAct).showProgressDialog()

            var jsonObj: JSONObject
            var jsonArray = JSONArray()
            var checkedList = adapter.checkList

            // Each checked id becomes an object with item_id and platform "csj". An id equal to
            // MyApp.drawCurDramaId also flags that drama's follow status for a refresh once the
            // next list result arrives.
            if (checkedList.size > 0) {
                for (i in 0..checkedList.size - 1) {
                    jsonObj = JSONObject()
                    jsonObj.put("item_id", checkedList[i])
                    jsonObj.put("platform", "csj")
                    jsonArray.put(jsonObj)

                    if (MyApp.drawCurDramaId.length > 0) {
                        if (MyApp.drawCurDramaId.equals(checkedList[i])) {
                            //需要重新获取当前剧的追剧收藏状态
                            needFreshDrawFollow = true
                        }
                    }
                }
            }

            Log.e("****取消列表", jsonArray.toString())

            // The flag is set and needRequest is posted to run 1000 ms later on the main thread
            // before the delete request is submitted. If the fragment is resumed first, onResume
            // acts on the same flag.
            MyApp.isNeedRefreshFollowList = true

            Handler(Looper.getMainLooper()).postDelayed({
                needRequest()
            }, 1000)
            (activity as MainWebViewAct).submitDelFollowList(jsonArray.toString())
        } catch (e: Exception) {
        }
    }
}
