/*
 * Shows drama search results in a scrolling list. The library adapter inflates item_search_info
 * for each row and builds a DramaSearchViewHolder, which finds its five views once. It then calls
 * convert to fill those views from a DJXDrama. LoadMoreModule adds the library's load-more
 * support, and clearData empties the list.
 */
package com.veltazo.mzhd.ui2.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.sdk.djx.model.DJXDrama
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.veltazo.mzhd.R
import com.veltazo.mzhd.utils.loadImageRound

class DramaSearchAdapter(data: List<DJXDrama?>?) :
    BaseQuickAdapter<DJXDrama?, DramaSearchAdapter.DramaSearchViewHolder>(R.layout.item_search_info,
        data as MutableList<DJXDrama?>?), LoadMoreModule {
    /**
     * A null item throws at the !!, and the empty catch hides it, so a recycled row keeps its last
     * content.
     */
    override fun convert(holder: DramaSearchViewHolder, item: DJXDrama?) {
        try {
            holder.tv_title.text = item!!.title
            holder.tv_label.text = item.type
            // A status of 0 shows the finished label, and any other value shows the ongoing label.
            holder.tv_status.text = if (item.status == 0) "已完结" else "更新中"
            holder.tv_desc.text = item.desc
            loadImageRound(holder.img_cover, item.coverImage, 5)
        } catch (e: Exception) {
        }
    }

    /**
     * Empties the adapter's own list in place and redraws every row.
     */
    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }

    inner class DramaSearchViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var img_cover: ImageView
        var tv_status: TextView
        var tv_title: TextView
        var tv_label: TextView
        var tv_desc: TextView

        init {
            img_cover = itemView.findViewById(R.id.img_cover)
            tv_status = itemView.findViewById(R.id.tv_status)
            tv_title = itemView.findViewById(R.id.tv_title)
            tv_label = itemView.findViewById(R.id.tv_label)
            tv_desc = itemView.findViewById(R.id.tv_desc)
        }
    }
}
