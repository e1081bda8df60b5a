/*
 * Lists the logged-in user's favorited dramas from the DJX SDK in a three-column grid, with
 * pull-to-refresh, load-more paging and an edit mode for removing selected favorites.
 * getFollowList requests one page, and loadMoreResult either replaces or appends the adapter data
 * and then advances the shared page counter; reloadData resets page to 1 before fetching again.
 * Edit mode is switched from outside through enterEditFollow and exitEditFollow, while the
 * adapter's selection callback drives the select-all and delete controls. EventBus works both
 * ways: events 2002 and 303 go out, and event 401 coming in triggers a reload.
 */
package com.veltazo.mzhd.ui2.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.veltazo.mzhd.R
import com.veltazo.mzhd.base.BaseFragment
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.ui2.adapter.DramaFollowAdapter
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.FastClickUtil
import com.veltazo.mzhd.utils.eventbus.MessageEvent
import com.veltazo.mzhd.view.MySwipeRefreshLayout

import kotlinx.android.synthetic.main.fragment_drama_history.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DramaFollow2Fragment : BaseFragment() {

    /**
     * Next page to request. A value of 1 also tells loadMoreResult to replace the list rather than
     * append to it.
     */
    var page = 1
    /**
     * Also used to detect the last page: any response with fewer items than this ends load-more.
     */
    var pageSize = 30
    var adapter = DramaFollowAdapter(ArrayList())

    override fun setLayoutId(): Int {
        return R.layout.fragment_drama_history
    }

    override fun initView() {
        // Registration lets the event method below receive MessageEvent posts.
        registerEventBus(this)
        rv_history.layoutManager = GridLayoutManager(context, 3)
        rv_history.adapter = adapter
    }

    override fun initData() {
        adapter.setOnItemClickListener { baseQuickAdapter, view, position ->
            if (FastClickUtil.isFastClick()) return@setOnItemClickListener
            if (!AppUtils.isLogin(requireActivity(), true)) return@setOnItemClickListener
            try {
                // The drama and entry source go through static setters, so they must be set before
                // the activity starts.
                DramaDetail2Activity.setOuterDrama(adapter.getItem(position))
                DramaDetail2Activity.setEnterFrom(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_HISTORY)
                startActivityForResult(Intent(context, DramaDetail2Activity::class.java), 1001)
            } catch (e: Exception) {
            }
        }
        adapter.setListener(object : DramaFollowAdapter.OnSelectChangeListener {
            override fun OnSelectStatus(status: Int) {
                // Status 1 and 2 both enable delete, and 2 switches the label to cancel
                // select-all; any other status disables delete and greys it out.
                when (status) {
                    1 -> {
                        tv_select.text = "全选"
                        tv_delete.isClickable = true
                        tv_delete.setTextColor(Color.parseColor("#333333"))
                    }

                    2 -> {
                        tv_select.text = "取消全选"
                        tv_delete.isClickable = true
                        tv_delete.setTextColor(Color.parseColor("#333333"))
                    }

                    else -> {
                        tv_select.text = "全选"
                        tv_delete.isClickable = false
                        tv_delete.setTextColor(Color.parseColor("#A6A5A5"))
                    }
                }
            }
        })

        tv_watch.setOnClickListener {
            EventBus.getDefault().post(MessageEvent(303, "1"))
        }


        tv_select.setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            adapter.setAllSelect()
        }

        tv_delete.setOnClickListener {
            if (FastClickUtil.isFastClick()) return@setOnClickListener
            cancelList()
        }

        adapter.loadMoreModule.isEnableLoadMore = true
        // With this false, load-more is not triggered while the first page does not fill the
        // screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        adapter.loadMoreModule.setOnLoadMoreListener {
            getFollowList()
        }

        msp_follow.setOnRefreshListener {
            reloadData()
        }
        getFollowList()
    }

    fun reloadData() {
        // page must go back to 1 before the fetch so the response is treated as a fresh first
        // page.
        page = 1
        adapter.clearData()
        getFollowList()
    }

    fun getFollowList() {
        // Login is checked only for the first page; when logged out, the empty view shows and the
        // SDK is never called.
        if (page == 1) {
            if (!AppUtils.isLogin(requireActivity(), false)) {
                ll_empty.visibility = View.VISIBLE
                msp_follow.isRefreshing = false
                return
            }
        }

        // If the SDK has not started, only the spinner stops and the current list is kept.
        if (DJXSdk.isStartSuccess()) {
            DJXSdk.service().getFavorList(
                page,
                pageSize,
                object : IDJXService.IDJXDramaCallback {
                    override fun onError(p0: Int, p1: String?) {
                        msp_follow.isRefreshing = false
                        // A first-page error clears the list, while a later-page error marks
                        // load-more as failed; page is left unchanged in both cases, so a retry
                        // asks for the same page.
                        if (page == 1) {
                            adapter.setNewInstance(null)
                            ll_empty.visibility = View.VISIBLE
                        } else {
                            adapter.loadMoreModule.loadMoreFail()
                        }
                    }

                    override fun onSuccess(dataList: List<DJXDrama>?, p1: MutableMap<String, Any>?) {
                        msp_follow.isRefreshing = false
                        loadMoreResult(dataList as MutableList<DJXDrama?>)
                    }

                })
        } else {
            msp_follow.isRefreshing = false
        }
    }

    private fun loadMoreResult(data: MutableList<DJXDrama?>) {
        try {
            // Example with pageSize 30: page 2 returning 12 items appends them, sets page to 3 and
            // ends load-more because 12 < 30. An empty result on a later page takes the else
            // branch, adds nothing and also ends load-more.
            if (data.isEmpty() && page == 1) {
                adapter.setNewInstance(null)
                ll_empty.visibility = View.VISIBLE
                postButtonStatus(0)
            } else {
                ll_empty.visibility = View.GONE
                if (page == 1) {
                    adapter.setNewInstance(data)
                    postButtonStatus(1)
                } else {
                    adapter.addData(data)
                }
                page++
                if (data.size < pageSize) {
                    adapter.loadMoreModule.loadMoreEnd(true)
                } else {
                    adapter.loadMoreModule.loadMoreComplete()
                }
            }
        } catch (e: Exception) {
            // An exception resets to the empty state only during a first-page load; later pages
            // keep what is shown.
            if (page == 1) {
                if (this.adapter != null) {
                    this.adapter.setNewInstance(null)
                    ll_empty.visibility = View.VISIBLE
                    postButtonStatus(0)
                }
            }
        }
    }

    fun postButtonStatus(status: Int) {
        // The status is sent as a string: 0 when the list is empty, 1 when the first page has
        // data.
        EventBus.getDefault().post(MessageEvent(2002, status.toString()))
    }

    fun enterEditFollow() {
        try {
            // The adapter switches to selection mode and the edit bar below the list is shown; any
            // exception is swallowed.
            this.adapter?.setIsEdit(true)
            ll_edit.visibility = View.VISIBLE
        } catch (e: Exception) {

        }
    }

    fun exitEditFollow() {
        try {
            this.adapter?.setIsEdit(false)
            ll_edit.visibility = View.GONE
        } catch (e: Exception) {

        }
    }

    private fun cancelList() {
        try {
            // Each selected id is converted to Long and unfavorited with a separate favorDrama
            // call using false.
            var spidList = adapter!!.checkList
            var size = spidList!!.size
            // Counts finished callbacks, errors included, so the dialog closes, edit mode exits
            // and the list reloads once, after the last request returns.
            var done = 0
            // With nothing selected, no request is sent and no dialog appears.
            if (size > 0) {
                showProgressDialog()
                spidList.forEachIndexed { index, _ ->
                    DJXSdk.service()
                        .favorDrama(
                            spidList[index]!!.toLong(),
                            false,
                            object : IDJXService.IDJXCallback<Any> {
                                override fun onSuccess(p0: Any?, p1: DJXOthers?) {
                                    if (++done >= size) {
                                        dismissProgressDialog()
                                        exitEditFollow()
                                        reloadData()
                                    }
                                }

                                override fun onError(p0: Int, p1: String?) {
                                    if (++done >= size) {
                                        dismissProgressDialog()
                                        exitEditFollow()
                                        reloadData()
                                    }
                                }
                            }
                        )
                }
            }
        } catch (e: Exception) {
            // Only the dialog is dismissed here; requests already sent still run their callbacks.
            dismissProgressDialog()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(messageEvent: MessageEvent) {
        try {
            // Only event type 401 reloads the list; all other types are ignored.
            if (messageEvent.type != null && messageEvent.type == 401) {
                reloadData()
            }
        } catch (e: Exception) {

        }

    }

}
