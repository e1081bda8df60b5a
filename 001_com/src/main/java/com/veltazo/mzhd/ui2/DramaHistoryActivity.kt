/*
 * Lists the drama watch history in pages fetched from the short-drama SDK and feeds them to a
 * RecyclerView adapter that supports load-more. intData wires the item click, the back button and
 * the load-more listener, then asks for page 1. Every SDK callback goes through loadMoreResult,
 * which replaces or appends the data, advances page and tells the load-more module whether more
 * items remain. Opening a drama starts the detail screen for a result, and its return resets to
 * page 1 and reloads.
 */
package com.veltazo.mzhd.ui2

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.veltazo.mzhd.R
import com.veltazo.mzhd.adapter.HistoryAdapter
import com.veltazo.mzhd.base.BaseActivity
import kotlinx.android.synthetic.main.activity_drama_history.*

/**
 * 短剧播放历史
 */
class DramaHistoryActivity : BaseActivity() {

    // This is the next page to request. loadMoreResult increments it whenever it shows or appends
    // a page, and reloadData resets it to 1.
    var page = 1
    var pageSize = 15
    var adapter = HistoryAdapter(this, ArrayList())

    /**
     * 初始化布局
     */
    override fun setLayoutId() = R.layout.activity_drama_history

    /**
     * 初始化View
     */
    override fun initView() {
        rv_history.layoutManager = LinearLayoutManager(mContext)
        rv_history.adapter = adapter
    }

    /**
     * 初始化方法
     */
    override fun intData() {
        adapter.setOnItemClickListener { adapter, view, position ->
            try {
                // The drama and its entry source reach the detail screen through
                // DramaDetail2Activity's static setters, not the Intent. Request code 1001 lets
                // onActivityResult reload the list when that screen returns.
                DramaDetail2Activity.setOuterDrama(this.adapter.getItem(position))
                DramaDetail2Activity.setEnterFrom(DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DRAMA_HISTORY)
                startActivityForResult(Intent(mContext, DramaDetail2Activity::class.java), 1001)
            } catch (ex: Exception) {
                // 短剧异常
            }
        }
        img_back.setOnClickListener { finish() }
        adapter.loadMoreModule.setOnLoadMoreListener { getHistoryList() }
        getHistoryList() // 首次获取短剧数据
    }

    fun reloadData() {
        page = 1
        adapter.clearData()
        getHistoryList()
    }

    private fun getHistoryList() {
        // 观看历史记录由短剧SDK返回
        DJXSdk.service().getDramaHistory(page, pageSize, object : IDJXService.IDJXDramaCallback {
            override fun onError(code: Int, msg: String?) {
                // A failed first page falls back to the empty state, while a failed later page is
                // marked on the load-more module.
                if (page == 1) loadMoreResult(ArrayList()) else adapter.loadMoreModule.loadMoreFail()
            }

            override fun onSuccess(dataList: MutableList<DJXDrama?>?, info: MutableMap<String, Any?>?) {
                loadMoreResult(dataList as MutableList<DJXDrama>)
            }
        })
    }

    private fun loadMoreResult(data: MutableList<DJXDrama>) {
        // With pageSize 15, a full page of 15 calls loadMoreComplete and a page of 9 calls
        // loadMoreEnd, which stops further paging. An empty first page hides the list and shows
        // tv_empty instead.
        if (data.isEmpty() && page == 1) {
            adapter.setNewInstance(null)
            rv_history.visibility = View.GONE
            tv_empty.visibility = View.VISIBLE
        } else {
            rv_history.visibility = View.VISIBLE
            tv_empty.visibility = View.GONE
            // 根据页数设置数据
            if (page == 1) {
                adapter.setNewInstance(data)
            } else {
                adapter.addData(data)
            }
            page++
            // 根据大小判断是否到底了
            if (data.size < pageSize) {
                adapter.loadMoreModule.loadMoreEnd(true)
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This matches the request code used when the detail screen is opened. Any result code
        // triggers a full reload from page 1.
        if (requestCode == 1001) {
            reloadData()
        }
    }

}
