/*
 * Binds each DJXDrama to an item_drama_list row with its title, a status-and-episode line and a
 * rounded cover, and keeps a page counter for paged loading. setNewInstance and clearData set the
 * counter to 1, and each addData call adds one, so a first page followed by two appends makes
 * getPageCount return 3.
 */
package com.veltazo.mzhd.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.djx.model.DJXDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R
import com.veltazo.mzhd.utils.loadImageRound

class DramaListAdapter(data: MutableList<DJXDrama>) : BaseQuickAdapter<DJXDrama, DramaListAdapter.DramaListViewHolder>(R.layout.item_drama_list, data), LoadMoreModule {

    private var mPageCount = 0
    inner class DramaListViewHolder(view: View) : BaseViewHolder(view) {
        var img_cover: ImageView = view.findViewById(R.id.img_cover)
        var tv_drama_name: TextView = view.findViewById(R.id.tv_drama_name)
        var tv_desc: TextView = view.findViewById(R.id.tv_desc)
    }

    override fun convert(holder: DramaListViewHolder, item: DJXDrama) {
        holder.tv_drama_name.text = item.title
        // A status of 0 picks the first label and any other value picks the second, with total
        // placed before the suffix, so status 0 with total 30 shows the first label, then 30, then
        // the suffix.
        holder.tv_desc.text = "${if (item.status == 0) "已完结共" else "未完结共"}${item.total}集"
        loadImageRound(holder.img_cover, item.coverImage,5)
    }

    override fun setNewInstance(list: MutableList<DJXDrama>?) {
        super.setNewInstance(list)
        mPageCount = 1
    }

    override fun addData(newData: Collection<DJXDrama>) {
        super.addData(newData)
        mPageCount += 1
    }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
        mPageCount = 1
    }

    fun getPageCount(): Int {
        return mPageCount
    }

    fun getDataCount(): Int {
        return data.size
    }

}
