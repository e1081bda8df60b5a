/*
 * Shows a three-column grid of dramas for one category, fetched page by page from the DJX SDK,
 * with the first drama of the first page moved into a header card. initView reads the category id
 * and wires up the RecyclerView. initData sends the first request and hooks item clicks and
 * load-more, and both paths call getDramaList. Each successful response goes to loadMoreResult,
 * which uses the shared page counter to choose between replacing the list (header plus the rest)
 * and appending, then advances the page. Clicking an item or the header stores the chosen drama in
 * MyApp.curDramaInfo and DramaDetail2Activity.outerDrama, then starts that activity with request
 * code 1001.
 */
package com.veltazo.mzhd.ui2.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.veltazo.mzhd.MyApp
import com.veltazo.mzhd.R
import com.veltazo.mzhd.adapter.DramaListAdapter
import com.veltazo.mzhd.base.BaseFragment
import com.veltazo.mzhd.sdk.DramaLocalManager
import com.veltazo.mzhd.ui2.DramaDetail2Activity
import com.veltazo.mzhd.utils.AppUtils
import com.veltazo.mzhd.utils.Utils
import com.veltazo.mzhd.utils.loadImageRound

class DramaListFragment : BaseFragment() {

    companion object {
        /**
         * Puts the category id into the arguments bundle; initView reads it back under the same
         * "category_id" key, so the two keys must match.
         */
        fun newInstance(categoryId: String): DramaListFragment {
            val args = Bundle()
            args.putString("category_id", categoryId)
            val fragment = DramaListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_dram_categry_list
    }

    var categoryId: String = ""
    /**
     * Next page to request, starting at 1; loadMoreResult increments it after any non-empty first
     * page or any later page, and reloadData resets it.
     */
    var page = 1
    /**
     * Sent to the SDK as the page size and also used as the end-of-list test: a response shorter
     * than 15 means there are no more pages.
     */
    var pageSize: Int = 15
    override fun initView() {
        // With no arguments the method returns before the adapter is attached, so the list stays
        // empty.
        arguments ?: return
        // The category id must be present, because the non-null assertion throws if the bundle
        // lacks it.
        categoryId = requireArguments().getString("category_id")!!
        view!!.findViewById<RecyclerView>(R.id.rv_dram_list).layoutManager = GridLayoutManager(context,3)
        view!!.findViewById<RecyclerView>(R.id.rv_dram_list).adapter = adapter
        // The header view is inflated only once and then reused; addHeadView refills it for each
        // first page.
        if (headerView == null) {
            // Header is inflated against the list's parent but not attached to it
            headerView = LayoutInflater.from(requireActivity()).inflate(
                R.layout.layout_recommend_header,
                view!!.findViewById<RecyclerView>(R.id.rv_dram_list).parent as ViewGroup,
                false
            )
        }
    }

    private var headerInfo: DJXDrama? = null
    private var headerView: View? = null
    override fun initData() {
        getDramaList()
        // Clicks are ignored unless AppUtils.isLogin returns true, and any exception while reading
        // the item or starting the detail screen is swallowed.
        adapter.setOnItemClickListener { adapter, _, position ->
            if (!AppUtils.isLogin(requireActivity(), true)) {
                return@setOnItemClickListener
            }
            try {
                // The detail screen gets the drama through these static fields, not through intent
                // extras, so they must be set before startActivityForResult.
                MyApp.curDramaInfo = adapter.getItem(position) as DJXDrama?
                DramaDetail2Activity.outerDrama = MyApp.curDramaInfo
                DramaDetail2Activity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT
                this.startActivityForResult(Intent(context, DramaDetail2Activity::class.java), 1001)
            } catch (_: Exception) {
            }
        }
        adapter.loadMoreModule.isEnableLoadMore = true
        // Load-more is not triggered while the first page does not fill the screen.
        adapter.loadMoreModule.isEnableLoadMoreIfNotFullPage = false
        // Each load-more calls getDramaList, which requests the current page value.
        adapter.loadMoreModule.setOnLoadMoreListener {
            getDramaList()
        }
    }

    private fun addHeadView() {
        // Any existing header is removed first, so a reload does not add the view a second time.
        if (adapter.hasHeaderLayout()) {
            adapter.removeAllHeaderView()
        }
        // With no header drama or no inflated view, the list is left without a header.
        if (null == headerInfo || null == headerView) {
            return
        }
        headerView!!.findViewById<TextView>(R.id.tv_top_title)
            .setText(headerInfo!!.title)
        headerView!!.findViewById<TextView>(R.id.tv_top_desc)
            .setText(headerInfo!!.desc)
        headerView!!.findViewById<TextView>(R.id.tv_top_follow)
            .setText(Utils.formatForWan(headerInfo!!.favoriteCount.toString()) + "人在追")
        headerView!!.findViewById<TextView>(R.id.tv_top_status)
            .setText(if (headerInfo!!.status == 0) "已完结" else "更新中")
        headerView!!.findViewById<TextView>(R.id.tv_top_label)
            .setText(headerInfo!!.type)
        headerView!!.findViewById<ImageView>(R.id.img_top_cover).loadImageRound(
            headerInfo!!.coverImage,
            8
        )
        // The play label and the cover both open the header drama the same way item clicks do,
        // with request code 1001.
        headerView!!.findViewById<TextView>(R.id.tv_top_play).setOnClickListener {
            try {
                MyApp.curDramaInfo = headerInfo
                DramaDetail2Activity.outerDrama = headerInfo
                DramaDetail2Activity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT
                this.startActivityForResult(Intent(context, DramaDetail2Activity::class.java), 1001)
            } catch (_: Exception) {
            }
        }
        headerView!!.findViewById<ImageView>(R.id.img_top_cover).setOnClickListener {
            try {
                MyApp.curDramaInfo = headerInfo
                DramaDetail2Activity.outerDrama = headerInfo
                DramaDetail2Activity.enterFrom = DJXWidgetDramaDetailParams.DJXDramaEnterFrom.DEFAULT
                this.startActivityForResult(Intent(context, DramaDetail2Activity::class.java), 1001)
            } catch (_: Exception) {
            }
        }
        // Kept in a field so that refreshHeaderFollowStatus can update the follow icon later.
        img_follow = headerView!!.findViewById(R.id.img_top_follow)
        // The two-argument call's Boolean result sets the icon's selected state when the header is
        // built.
        img_follow!!.isSelected = DramaLocalManager.setFavorStatus(
            requireActivity(),
            headerInfo!!.id.toString()
        )
        // On tap, the same call is made with a third argument of true, and its returned Boolean
        // again becomes the selected state.
        img_follow!!.setOnClickListener {
            img_follow!!.isSelected = DramaLocalManager.setFavorStatus(
                requireActivity(),
                headerInfo!!.id.toString(),
                true
            )
        }
        adapter.addHeaderView(headerView!!)
    }

    var img_follow: ImageView? = null
    /**
     * Starts with an empty list; initView attaches it to the RecyclerView and loadMoreResult fills
     * it.
     */
    var adapter: DramaListAdapter = DramaListAdapter(arrayListOf())

    private fun getDramaList() {
        // If the SDK has not started, nothing is requested and the load-more state is left
        // unchanged.
        if (!DJXSdk.isStartSuccess()) {
            return
        }
        // The category id "精选" uses the recommend request; every other id is sent to
        // requestDramaByCategory.
        if ("精选" == categoryId) {
            DJXSdk.service().requestAllDramaByRecommend(
                page,
                pageSize,
                object : IDJXService.IDJXDramaCallback {
                    override fun onSuccess(
                        djxDramas: MutableList<DJXDrama>,
                        extraInfo: MutableMap<String, Any>?
                    ) {
                        loadMoreResult(djxDramas)
                    }

                    override fun onError(code: Int, msg: String?) {
                        // A failure only marks load-more as failed; page is not advanced, so a
                        // retry asks for the same page.
                        adapter.loadMoreModule.loadMoreFail()
                    }
                })
        } else {
            DJXSdk.service().requestDramaByCategory(
                categoryId,
                page,
                pageSize,
                object : IDJXService.IDJXDramaCallback {
                    override fun onSuccess(
                        djxDramas: MutableList<DJXDrama>,
                        extraInfo: MutableMap<String, Any>?
                    ) {
                        loadMoreResult(djxDramas)
                    }

                    override fun onError(code: Int, msg: String?) {
                        adapter.loadMoreModule.loadMoreFail()
                    }
                })
        }
    }

    private fun loadMoreResult(data: MutableList<DJXDrama>) {
        // An empty first page clears the list and leaves page and the load-more state unchanged.
        if (data.isEmpty() && page == 1) {
            adapter.setNewInstance(null)
        } else {
            // Example: page 1 with 15 dramas puts the first in the header and the other 14 in the
            // grid; page becomes 2, and since 15 is not below 15, more can still load.
            if (page == 1) {//第一页
                headerInfo = data[0]
                addHeadView()
                // The header drama is removed from a copy, so data.size below still counts it and
                // 15 results still count as a full page.
                val newData = mutableListOf<DJXDrama>()
                newData.addAll(data)
                newData.removeAt(0)
                adapter.setNewInstance(newData)
            } else {//非第一页
                // Later pages are appended; an empty later page still advances page and ends
                // loading, because 0 is below 15.
                adapter.addData(data)
            }
            //加载更多相关，如果数据小于分页总量，则加载完成
            page++
            if (data.size < pageSize) {//没有数据更新了
                // Example: 8 results on any page ends load-more, with true passed to loadMoreEnd.
                adapter.loadMoreModule.loadMoreEnd(true)
            } else {
                adapter.loadMoreModule.loadMoreComplete()
            }
        }
    }

    /**
     * Restarts from page 1 and clears the grid; the old header stays until addHeadView runs for
     * the next non-empty first page.
     */
    fun reloadData() {
        page = 1
        adapter.clearData()
        getDramaList()
    }

    /**
     * Re-reads the follow state of the header drama with the two-argument call; it does nothing
     * before a header exists and ignores exceptions.
     */
    fun refreshHeaderFollowStatus() {
        try {
            if (img_follow == null || headerInfo == null) {
                return
            }
            img_follow!!.isSelected = DramaLocalManager.setFavorStatus(
                requireActivity(),
                headerInfo!!.id.toString()
            )
        } catch (e: Exception) {

        }
    }
}
